// Stand-in for the platform's identity application (1.1$5, slug "identity") and authentication
// application (1.1$4, slug "authentication"), which the program calls through RemoteAppRepository.
// Serves POST /<slug>/_app_resources with the body {"resourceType": "<type id>", "queryFilter": {"l", "o", "rv"}}
// from a data file {"<slug>": {"<type id>": [resources]}}, answering the resources the filter matches
// (ops EQUAL, IN, ALL_FILTER, ANY_FILTER; no filter matches all).
// Start: java -cp "001_platform/target/lib/*" stubs/PeerApps.java <port> stubs/peer-apps.json

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

public class PeerApps {

    public static void main(String[] args) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(Path.of(args[1]))).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        for (String slug : data.keySet()) {
            JsonObject types = data.getAsJsonObject(slug);
            server.createContext("/" + slug + "/_app_resources", exchange -> answer(exchange, types));
        }
        server.start();
        System.out.println("PeerApps: serving " + data.keySet() + " on port " + args[0]);
    }

    private static void answer(HttpExchange exchange, JsonObject types) throws IOException {
        int status = 200;
        String answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("only POST is served");
            }
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement type = body.get("resourceType");
            JsonElement filter = orNull(body.get("queryFilter"));
            JsonArray matching = new JsonArray();
            if (type != null && types.has(type.getAsString())) {
                for (JsonElement resource : types.getAsJsonArray(type.getAsString())) {
                    if (filter == null || matches(resource.getAsJsonObject(), filter.getAsJsonObject())) {
                        matching.add(resource);
                    }
                }
            }
            answer = matching.toString();
        } catch (RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e.getMessage()));
            answer = error.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * A filter {"l": field, "o": op, "rv": value}; the multi filters' rv is a list of filters, and an
     * empty list matches nothing.
     */
    private static boolean matches(JsonObject resource, JsonObject filter) {
        String op = filter.get("o").getAsString();
        JsonElement rv = orNull(filter.get("rv"));
        if (op.equals("ALL_FILTER") || op.equals("ANY_FILTER")) {
            boolean any = op.equals("ANY_FILTER");
            JsonArray filters = rv == null ? new JsonArray() : rv.getAsJsonArray();
            for (JsonElement f : filters) {
                if (matches(resource, f.getAsJsonObject()) == any) {
                    return any;
                }
            }
            return !any && !filters.isEmpty();
        }
        JsonElement left = orNull(resource.get(filter.get("l").getAsString()));
        switch (op) {
            case "EQUAL":
                return Objects.equals(left, rv);
            case "IN":
                return rv != null && rv.isJsonArray() ? rv.getAsJsonArray().contains(left == null ? JsonNull.INSTANCE : left) : Objects.equals(left, rv);
            default:
                throw new IllegalArgumentException("unsupported filter op: " + op);
        }
    }

    private static JsonElement orNull(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element;
    }
}
