/*
 * SOAP client stand-in: a SOAP 1.1 envelope (VER11). It writes the request as the body's method
 * element with each property as a child element, and reads the answer: the text of the first child of
 * the response element; a SOAP Fault throws.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    // .NET style: the properties stand in the request's namespace
    public boolean dotNet;
    private SoapObject request;
    private String response;

    // SOAP 1.1 (VER11) is the one written here
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object request) {
        this.request = (SoapObject) request;
    }

    /**
     * Gives the answer as a plain String, unlike ksoap2, which gives a SoapPrimitive or
     * SoapObject.
     */
    public Object getResponse() {
        return response;
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String tag = dotNet ? request.name : "n0:" + request.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        for (String[] property : request.properties) {
            xml.append('<').append(property[0]).append('>').append(escape(property[1])).append("</").append(property[0]).append('>');
        }
        return xml.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
    }

    private static Element firstChild(Node node) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) return (Element) child;
        }
        return null;
    }

    // The body's first element
    public static Element bodyElement(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
            return body == null ? null : firstChild(body);
        } catch (Exception e) {
            throw new IOException("Not a SOAP envelope", e);
        }
    }

    public void parse(InputStream in) throws IOException {
        Element element = bodyElement(in);
        if (element == null) throw new IOException("Empty SOAP body");
        // A Fault throws a plain IOException here, unlike ksoap2, which throws a SoapFault (itself
        // an IOException) with the fault's code and string.
        if ("Fault".equals(element.getLocalName())) {
            Node faultString = element.getElementsByTagName("faultstring").item(0);
            throw new IOException("SOAP Fault: " + (faultString == null ? "" : faultString.getTextContent()));
        }
        Element result = firstChild(element);
        response = result == null ? null : result.getTextContent();
    }
}
