/*
 * Stands in for Twilio's message API (POST /2010-04-01/Accounts/{sid}/Messages.json) as
 * TwilioSmsServiceImpl calls it: checks the account SID in the path, the Basic sid:token
 * authorization and the form fields From, To and Body, answers 201 with the recorded message as
 * JSON and appends it as a JSON line to the messages file.
 *
 * Run: java -cp "001_platform/target/lib/*" stubs/TwilioStandIn.java <port> <accountSid> <authToken> <messagesFile>
 */

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TwilioStandIn {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String accountSid = args[1];
        String authToken = args[2];
        Path messages = Path.of(args[3]);
        String path = "/2010-04-01/Accounts/" + accountSid + "/Messages.json";
        String authorization = "Basic " + Base64.getEncoder()
                .encodeToString((accountSid + ":" + authToken).getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/2010-04-01/Accounts/", exchange -> {
            try (exchange) {
                if (!exchange.getRequestURI().getPath().equals(path)) {
                    answer(exchange, 404, "not found");
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, "method not allowed");
                } else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    answer(exchange, 401, "wrong or missing credentials");
                } else {
                    String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                    Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    Map<String, String> message = new LinkedHashMap<>();
                    message.put("account_sid", accountSid);
                    message.put("from", form.get("From"));
                    message.put("to", form.get("To"));
                    message.put("body", form.get("Body"));
                    // Both Body and From are required here, whereas Twilio also accepts MediaUrl
                    // without Body and MessagingServiceSid in place of From.
                    if (!contentType.startsWith("application/x-www-form-urlencoded") || message.containsValue(null)
                            || message.containsValue("")) {
                        answer(exchange, 400, "From, To and Body are required");
                    } else {
                        // The answer holds only account_sid, from, to and body, whereas Twilio's
                        // message resource also carries the message's sid, status and other
                        // fields.
                        String json = new Gson().toJson(message);
                        synchronized (TwilioStandIn.class) {
                            Files.writeString(messages, json + "\n", StandardCharsets.UTF_8,
                                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                        }
                        answer(exchange, 201, json);
                    }
                }
            }
        });
        server.start();
        System.out.println("TwilioStandIn listening on port " + port);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Errors are answered as plain text, unlike Twilio, which answers errors with a JSON
        // object.
        exchange.getResponseHeaders().set("Content-Type", status == 201 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
