package de.torralix.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's backend (not rebuilt here): a small HTTP server on 127.0.0.1 at a free
 * port. It answers the paths the app's jobs call with JSON in the shapes the SDK models read, from
 * stubs/backend/seed.json, and keeps in memory what the app sends. Point the app at it with
 * Api.getInstance().setBackendScheme("http") and setBackendDomain(backend.domain()).
 */
public final class Backend {
    private static final ObjectMapper JSON = new ObjectMapper();
    private final HttpServer server;
    private final ObjectNode data;
    /** Every request as "METHOD path body", in arrival order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private Backend(ObjectNode data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static Backend start() throws IOException {
        return new Backend((ObjectNode) JSON.readTree(seedFile()));
    }

    private static File seedFile() {
        File f = new File("stubs/backend/seed.json");
        return f.exists() ? f : new File(System.getProperty("backend.seed", "seed.json"));
    }

    public String domain() {
        return "127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(method + " " + path + " " + body);
        ObjectNode user = userOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (method.equals("POST") && path.equals("token")) {
            JsonNode in = body.isEmpty() ? JSON.createObjectNode() : JSON.readTree(body);
            for (JsonNode u : data.withArray("users")) {
                if (u.path("email").asText().equalsIgnoreCase(in.path("email").asText())
                        && u.path("password").asText().equals(in.path("password").asText())) {
                    ObjectNode out = JSON.createObjectNode();
                    out.put("jwt", "token-" + u.path("id").asText());
                    out.set("current_user", publicUser(u));
                    out.set("available_teams", data.withArray("teams"));
                    send(ex, 201, out);
                    return;
                }
            }
            send(ex, 401, error("authorization_failed", "Email or password is wrong"));
        } else if (method.equals("POST") && path.equals("password")) {
            send(ex, 201, JSON.createObjectNode());
        } else if (path.equals("app_version")) {
            send(ex, 200, data.get("app_version"));
        } else if (path.equals("teams/search")) {
            String q = query(ex, "q").toLowerCase();
            ArrayNode teams = JSON.createArrayNode();
            for (JsonNode t : data.withArray("public_teams"))
                if (t.path("name").asText().toLowerCase().contains(q)) teams.add(t);
            send(ex, 200, JSON.createObjectNode().<ObjectNode>set("teams", teams).set("pagination", JSON.createObjectNode().put("current_page", 1)));
        } else if (user == null) {
            send(ex, 401, error("authorization_failed", "Not signed in"));
        } else if (path.equals("account")) {
            if (method.equals("PATCH")) user.setAll((ObjectNode) JSON.readTree(body));
            send(ex, 200, publicUser(user));
        } else if (path.equals("devices") || path.startsWith("devices/")) {
            send(ex, method.equals("POST") ? 201 : 200, JSON.createObjectNode());
        } else if (path.equals("teams")) {
            send(ex, 200, JSON.createObjectNode().<ObjectNode>set("teams", data.withArray("teams")).set("pagination", JSON.createObjectNode().put("current_page", 1)));
        } else if (path.startsWith("teams/")) {
            for (JsonNode t : data.withArray("teams"))
                if (path.equals("teams/" + t.path("id").asText())) { send(ex, 200, t); return; }
            send(ex, 404, error("not_found", "No such team"));
        } else {
            send(ex, 404, error("not_found", "No such path: " + path));
        }
    }

    private ObjectNode userOf(String authorization) {
        if (authorization == null) return null;
        for (JsonNode u : data.withArray("users"))
            if (authorization.equals("Bearer token-" + u.path("id").asText())) return (ObjectNode) u;
        return null;
    }

    private static JsonNode publicUser(JsonNode u) {
        ObjectNode copy = u.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static ObjectNode error(String reason, String message) {
        return JSON.createObjectNode().put("reason", reason).put("error_message", message);
    }

    private static String query(HttpExchange ex, String key) {
        String raw = ex.getRequestURI().getQuery();
        if (raw != null)
            for (String pair : raw.split("&"))
                if (pair.startsWith(key + "=")) return java.net.URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
        return "";
    }

    private static void send(HttpExchange ex, int code, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
