/*
 * SOAP client stand-in: the HTTP transport. It POSTs the envelope's SOAP 1.1 request (text/xml, with the
 * SOAPAction header) to the URL within the timeout and hands the answer to the envelope; an HTTP error,
 * a SOAP Fault or no answer throws.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    // Debug: this client keeps nothing beyond the answer
    public boolean debug;
    private HttpURLConnection connection;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream answer = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (answer == null) throw new IOException("HTTP " + status);
        try (InputStream in = answer) {
            envelope.parse(in);
        }
        if (status >= 400) throw new IOException("HTTP " + status);
    }

    // This transport holds the last call's connection
    public HttpTransportSE getServiceConnection() {
        // Returns the transport itself, unlike ksoap2, which returns a ServiceConnection.
        return this;
    }

    public void disconnect() {
        if (connection != null) connection.disconnect();
    }
}
