/*
 * Holds one request's method, path, body and user for the handlers, reads its headers and query,
 * and answers it as JSON through Backend or as raw bytes.
 */
package de.torralix.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** One request to the backend stand-in: its method, path below /api/, body (as text and as sent) and signed-in user (or null). */
final class Call {
    final HttpExchange exchange;
    final String method, path, body;
    final byte[] bytes;
    final ObjectNode user;

    Call(HttpExchange exchange, String method, String path, String body, byte[] bytes, ObjectNode user) {
        this.exchange = exchange;
        this.method = method;
        this.path = path;
        this.body = body;
        this.bytes = bytes;
        this.user = user;
    }

    /** The body as JSON (an empty object when there is none). */
    JsonNode json() throws IOException {
        return body.isEmpty() ? Backend.JSON.createObjectNode() : Backend.JSON.readTree(body);
    }

    /** The selected team (header X-Team-Id), or null when none is selected. */
    String teamId() {
        String team = exchange.getRequestHeaders().getFirst("X-Team-Id");
        return team == null || team.isEmpty() ? null : team;
    }

    String query(String key) {
        return Backend.query(exchange, key);
    }

    /** The key=value pairs of the query, decoded. */
    String[] queryPairs() {
        String raw = exchange.getRequestURI().getQuery();
        return raw == null ? new String[0] : raw.split("&");
    }

    void send(int code, JsonNode body) throws IOException {
        Backend.send(exchange, code, body);
    }

    /** Answers with these bytes, of this content type (a file rather than JSON). */
    void send(int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (java.io.OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
    }
}
