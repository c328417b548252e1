/*
 * Stand-in for the app's chat web service: a small SOAP 1.1 endpoint on this machine (.NET style,
 * namespace http://tempuri.org/) that computes Akemi's answers from what the app sends. For
 * enviaMensajes_ON it answers the message, speaking to the user by name; for recibePreguntas_ON it asks
 * a question built from the profile. An unknown action gets a SOAP Fault with HTTP 500.
 */
package chatservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public final class ChatService {
    private static final String NAMESPACE = "http://tempuri.org/";

    private ChatService() {
    }

    // Serves the service at the given URL (http://localhost:port/path) until stopped
    public static HttpServer start(String url) throws IOException {
        URI uri = URI.create(url);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), ChatService::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        Map<String, String> request = new HashMap<>();
        Element method = SoapSerializationEnvelope.bodyElement(exchange.getRequestBody());
        for (Node child = method == null ? null : method.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) request.put(child.getLocalName(), child.getTextContent().trim());
        }
        String envelope;
        int status = 200;
        if (action.equals(NAMESPACE + "enviaMensajes_ON")) {
            envelope = result("enviaMensajes_ON", reply(request));
        } else if (action.equals(NAMESPACE + "recibePreguntas_ON")) {
            envelope = result("recibePreguntas_ON", question(request));
        } else {
            status = 500;
            envelope = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown action: "
                    + SoapSerializationEnvelope.escape(action) + "</faultstring></soap:Fault>";
        }
        byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SoapEnvelope.ENV
                + "\"><soap:Body>" + envelope + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String result(String method, String text) {
        return "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + SoapSerializationEnvelope.escape(text)
                + "</" + method + "Result></" + method + "Response>";
    }

    private static String capitalized(String text) {
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    private static String value(Map<String, String> request, String name) {
        return request.getOrDefault(name, "");
    }

    // Akemi's answer to the message, to the user by name when there is one
    static String reply(Map<String, String> request) {
        String name = capitalized(value(request, "nombreUsuario"));
        String toName = name.isEmpty() ? "" : ", " + name;
        String message = value(request, "mensaje");
        String[] words = message.split("\\s+");
        if (message.startsWith("\uD83C\uDF81")) {
            return "¡Muchas gracias por tu regalo" + toName + "! " + message + " Me encanta.";
        }
        if (message.contains("?")) {
            return "Me preguntas «" + message + "»" + toName + ". No lo sé bien, ¿tú qué piensas?";
        }
        if (words.length <= 2) {
            return "¡" + capitalized(message) + toName + "! ¿Cómo estás hoy?";
        }
        return "Me dices «" + message + "»" + toName + ". ¿Qué más me cuentas de " + words[words.length - 1] + "?";
    }

    // A question to keep the talk going, built from the profile
    static String question(Map<String, String> request) {
        String name = capitalized(value(request, "nombreUsuario"));
        String start = name.isEmpty() ? "Oye, " : "Oye " + name + ", ";
        if (!value(request, "pasatiemposUsuario").isEmpty()) {
            return start + "¿qué es lo que más te gusta de " + value(request, "pasatiemposUsuario") + "?";
        }
        if (!value(request, "dedicaUsuario").isEmpty()) {
            return start + "¿cómo te fue hoy como " + value(request, "dedicaUsuario") + "?";
        }
        if (!value(request, "paisUsuario").isEmpty()) {
            return start + "¿qué lugar de " + value(request, "paisUsuario") + " me recomiendas?";
        }
        return start + "¿qué te gusta hacer en tu tiempo libre?";
    }
}
