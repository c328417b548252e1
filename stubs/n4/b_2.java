/*
 * SOAP client stand-in: the HTTP transport. It POSTs the envelope's SOAP 1.1 request (text/xml, with the
 * SOAPAction header) to the URL within the timeout and hands the answer to the envelope; an HTTP error,
 * a SOAP Fault or no answer throws.
 */
package n4;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import m4.j_2;

public class b_2 {
    private final String url;
    private final int timeout;
    // Debug: this client keeps nothing beyond the answer
    public boolean d;
    private HttpURLConnection connection;

    public b_2(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    // Calls the service
    public void e(String soapAction, j_2 envelope) throws IOException {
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

    // The service connection
    public b_2 f() {
        return this;
    }

    // Lets go of the connection
    public void a() {
        if (connection != null) connection.disconnect();
    }
}
