/*
 * Stands in for SendGrid's mail send API (POST /v3/mail/send) as SendGridEmailServiceImpl calls it:
 * checks the Bearer API key and the JSON body (personalizations[].to[].email, from.email, subject,
 * content[].type/value), answers 202 and appends each accepted mail, one per recipient, as a JSON
 * line to the outbox file.
 *
 * Run: java -cp "001_platform/target/lib/*" stubs/SendGridStandIn.java <port> <apiKey> <outboxFile>
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SendGridStandIn {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String apiKey = args[1];
        Path outbox = Path.of(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v3/mail/send", exchange -> {
            try (exchange) {
                if (!exchange.getRequestURI().getPath().equals("/v3/mail/send")) {
                    answer(exchange, 404, "not found");
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, "method not allowed");
                } else if (!("Bearer " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    // Errors here are answered as plain text without a Content-Type, unlike
                    // SendGrid, which answers errors with a JSON body listing them.
                    answer(exchange, 401, "wrong or missing API key");
                } else {
                    String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    List<String> mails = contentType.startsWith("application/json") ? mails(body) : null;
                    if (mails == null) {
                        answer(exchange, 400, "not the JSON body of a mail");
                    } else {
                        synchronized (SendGridStandIn.class) {
                            Files.writeString(outbox, String.join("", mails), StandardCharsets.UTF_8,
                                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                        }
                        answer(exchange, 202, "");
                    }
                }
            }
        });
        server.start();
        System.out.println("SendGridStandIn listening on port " + port);
    }

    /**
     * One JSON line per recipient, or null when a field the mail needs is missing.
     */
    private static List<String> mails(String body) {
        try {
            JsonObject mail = JsonParser.parseString(body).getAsJsonObject();
            String from = text(mail.getAsJsonObject("from"), "email");
            // A top-level subject is required here, whereas SendGrid also accepts a subject given
            // in each personalization.
            String subject = text(mail, "subject");
            // Only the first content entry is read and any others are ignored, whereas SendGrid
            // accepts several content entries.
            JsonObject content = mail.getAsJsonArray("content").get(0).getAsJsonObject();
            String type = text(content, "type");
            String value = text(content, "value");
            List<String> lines = new ArrayList<>();
            for (JsonElement personalization : mail.getAsJsonArray("personalizations")) {
                JsonArray to = personalization.getAsJsonObject().getAsJsonArray("to");
                for (JsonElement recipient : to) {
                    Map<String, String> line = new LinkedHashMap<>();
                    line.put("to", text(recipient.getAsJsonObject(), "email"));
                    line.put("from", from);
                    line.put("subject", subject);
                    line.put("type", type);
                    line.put("value", value);
                    if (line.containsValue(null)) {
                        return null;
                    }
                    lines.add(new Gson().toJson(line) + "\n");
                }
            }
            return lines.isEmpty() ? null : lines;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty() ? value.getAsString() : null;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
