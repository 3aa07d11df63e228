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
import java.util.List;

/**
 * Stand-in for the app's backend (not rebuilt here): a small HTTP server on 127.0.0.1 at a free
 * port. It answers the paths the app's jobs call with JSON in the shapes the SDK models read, from
 * stubs/backend/seed.json, and keeps in memory what the app sends. Point the app at it with
 * Api.getInstance().setBackendScheme("http") and setBackendDomain(backend.domain()).
 */
public final class Backend {
    static final ObjectMapper JSON = new ObjectMapper();
    /** The groups of paths beyond the start's, asked in this order. */
    private static final List<Area> AREAS = List.of(new Fleet(), new Bookings(), new BookingActions(), new Account(),
            new Community(), new Discovery(), new Reports());
    private final HttpServer server;
    final ObjectNode data;
    private int lastId = 1000;
    /** Every request as "METHOD path body", in arrival order (safe to read while requests arrive). */
    public final List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();

    private Backend(ObjectNode data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** Starts with seed.json and every seed-*.json beside it merged in (arrays joined, objects merged). */
    public static Backend start() throws IOException {
        File dir = new File("stubs/backend");
        if (!dir.isDirectory()) dir = new File(System.getProperty("backend.seed", "."));
        ObjectNode data = (ObjectNode) JSON.readTree(new File(dir, "seed.json"));
        File[] parts = dir.listFiles((d, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        java.util.Arrays.sort(parts);
        for (File part : parts) merge(data, (ObjectNode) JSON.readTree(part));
        return new Backend(data);
    }

    private static void merge(ObjectNode into, ObjectNode part) {
        for (java.util.Map.Entry<String, JsonNode> e : part.properties()) {
            JsonNode old = into.get(e.getKey());
            if (old instanceof ArrayNode && e.getValue().isArray()) ((ArrayNode) old).addAll((ArrayNode) e.getValue());
            else if (old instanceof ObjectNode && e.getValue().isObject()) merge((ObjectNode) old, (ObjectNode) e.getValue());
            else into.set(e.getKey(), e.getValue());
        }
    }

    /** A new id for a record the app creates. */
    synchronized int nextId() {
        return ++lastId;
    }

    /** The record of the array data[key] whose id is the given one, or null. */
    ObjectNode find(String key, String id) {
        for (JsonNode n : data.withArray(key))
            if (n.path("id").asText().equals(id)) return (ObjectNode) n;
        return null;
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
        Call call = new Call(ex, method, path, body, user);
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
        } else if (user == null && !path.startsWith("graph/discovery/pois")) { // discovery's POIs are public
            send(ex, 401, error("authorization_failed", "Not signed in"));
        } else if (answeredByArea(call)) {
            return;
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
        } else if (path.startsWith("graph/")) {
            graph(call);
        } else {
            // GET x/{id} of any seed array x, in the plain shape the SDK's single-record calls read
            String[] parts = path.split("/");
            ObjectNode one = parts.length == 2 && method.equals("GET") && data.has(parts[0]) ? find(parts[0], parts[1]) : null;
            if (one != null) send(ex, 200, one);
            else send(ex, 404, error("not_found", "No such path: " + path));
        }
    }

    private boolean answeredByArea(Call call) throws IOException {
        for (Area area : AREAS)
            if (area.answer(this, call)) return true;
        return false;
    }

    /**
     * Graph resources as Api.GraphitiApi reads them: GET graph/x lists data.graph.x in {"data": [...], "meta"},
     * narrowed by each filter[field]=a,b on a field the records have; GET graph/x/id gives one (by id or code), page[size] and page[number] page the list; POST adds one; DELETE removes one.
     */
    private void graph(Call call) throws IOException {
        String[] parts = call.path.split("/");
        String res = parts[1];
        ArrayNode all = data.with("graph").withArray(res);
        String id = parts.length > 2 ? parts[2] : null;
        if (call.method.equals("POST")) {
            ObjectNode in = (ObjectNode) call.json().path("data");
            ObjectNode made = JSON.createObjectNode().put("id", nextId());
            made.setAll(in.has("attributes") ? (ObjectNode) in.get("attributes") : in);
            all.add(made);
            call.send(201, JSON.createObjectNode().set("data", made));
            return;
        }
        ArrayNode found = JSON.createArrayNode();
        for (JsonNode n : all) {
            boolean keep = id == null || n.path("id").asText().equals(id) || n.path("code").asText().equals(id);
            for (String pair : call.queryPairs())
                if (pair.startsWith("filter[")) {
                    String field = pair.substring(7, pair.indexOf(']'));
                    if (!n.has(field)) continue;
                    String wanted = pair.substring(pair.indexOf('=') + 1);
                    keep &= java.util.Arrays.asList(wanted.split(",")).contains(n.path(field).asText());
                }
            if (keep) found.add(n);
        }
        if (id != null && found.isEmpty()) { call.send(404, JSON.createObjectNode().set("errors", JSON.createArrayNode().add(error("not_found", "No such " + res)))); return; }
        if (call.method.equals("DELETE")) { all.remove(indexOf(all, found.get(0))); call.send(200, JSON.createObjectNode()); return; }
        ObjectNode out = JSON.createObjectNode();
        int size = Integer.parseInt(call.query("page[size]").isEmpty() ? "0" : call.query("page[size]"));
        int number = Integer.parseInt(call.query("page[number]").isEmpty() ? "1" : call.query("page[number]"));
        ArrayNode page = JSON.createArrayNode();
        for (int i = size == 0 ? 0 : (number - 1) * size; i < found.size() && (size == 0 || i < number * size); i++) page.add(found.get(i));
        out.set("data", id != null ? found.get(0) : page);
        out.putObject("meta").putObject("stats").putObject("total").put("count", found.size());
        call.send(200, out);
    }

    private static int indexOf(ArrayNode all, JsonNode n) {
        for (int i = 0; i < all.size(); i++) if (all.get(i) == n) return i;
        return -1;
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

    static ObjectNode error(String reason, String message) {
        return JSON.createObjectNode().put("reason", reason).put("error_message", message);
    }

    static String query(HttpExchange ex, String key) {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&"))
                if (pair.startsWith(key + "=")) return java.net.URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
        return "";
    }

    static void send(HttpExchange ex, int code, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
