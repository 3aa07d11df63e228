package de.torralix.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The backend stand-in's paths for scanned codes, booking actions, damages, forced ends and
 * feedback: static_links/{secret}, booking_actions/{id}/executions, bookings/{id}/damage_protocol,
 * bookings/{id}/damages, damages/{id}/add_image, bookings/{id}/force_return_reason, feedback.
 * An execution's answer carries a message naming the action done.
 * What the app sends is kept: executions in data.booking_action_executions, damages in
 * data.damages, their pictures in data.damage_images (served at each image's url, image(...)),
 * forced-end reasons in data.force_return_reasons, feedback in data.feedback.
 */
final class Reports implements Area {
    @Override
    public boolean answer(Backend backend, Call call) throws IOException {
        String[] p = call.path.split("/");
        boolean mine = (p.length == 2 && p[0].equals("static_links"))
                || (p.length == 3 && p[0].equals("booking_actions") && p[2].equals("executions"))
                || (p.length == 3 && p[0].equals("bookings") && (p[2].equals("damage_protocol") || p[2].equals("damages") || p[2].equals("force_return_reason")))
                || (p.length == 3 && p[0].equals("damages") && p[2].equals("add_image"))
                || call.path.equals("feedback");
        if (!mine) return false;
        if (call.user == null) { call.send(401, Backend.error("authorization_failed", "Not signed in")); return true; }
        ObjectNode data = backend.data;

        if (p[0].equals("static_links") && call.method.equals("GET")) {
            for (JsonNode link : data.withArray("static_links"))
                if (link.path("secret").asText().equals(p[1])) {
                    ObjectNode out = ((ObjectNode) link.path("notification")).deepCopy();
                    call.send(200, out);
                    return true;
                }
            call.send(404, Backend.error("not_found", "Unknown code"));
            return true;
        }
        if (p[0].equals("booking_actions") && call.method.equals("POST")) {
            for (JsonNode booking : data.withArray("bookings"))
                for (JsonNode action : booking.path("booking_actions"))
                    if (action.path("id").asText().equals(p[1]) && booking.path("user_id").asText().equals(call.user.path("id").asText())) { // of the user's own bookings
                        ObjectNode run = Backend.JSON.createObjectNode().put("id", backend.nextId())
                                .put("booking_action_id", action.path("id").asInt()).put("booking_id", booking.path("id").asInt())
                                .put("name", action.path("name").asText()).put("message", action.path("name").asText() + ": done");
                        data.withArray("booking_action_executions").add(run);
                        call.send(201, run);
                        return true;
                    }
            call.send(404, Backend.error("not_found", "No such booking action"));
            return true;
        }
        if (p[0].equals("feedback") && call.method.equals("POST")) {
            data.withArray("feedback").add(call.json());
            call.send(201, Backend.JSON.createObjectNode());
            return true;
        }
        if (p[0].equals("damages")) {
            ObjectNode damage = backend.find("damages", p[1]);
            if (damage == null) { call.send(404, Backend.error("not_found", "No such damage")); return true; }
            ObjectNode form = form(call);
            if (!form.has("file")) { call.send(422, Backend.error("validation_error", "No image")); return true; }
            String url = "http://" + backend.domain() + "/damages/" + p[1] + "/images/" + form.path("file").asText();
            damage.withArray("images").addObject().put("url", url);
            data.withArray("damage_images").addObject().put("url", url).put("content_type", form.path("file_type").asText()).set("bytes", form.get("file_bytes"));
            call.send(201, damage);
            return true;
        }
        ObjectNode booking = backend.find("bookings", p[1]);
        if (booking == null) { call.send(404, Backend.error("not_found", "No such booking")); return true; }
        int bookingId = booking.path("id").asInt();
        if (p[2].equals("damage_protocol") && call.method.equals("GET")) {
            ObjectNode car = Bookings.car(backend, booking.path("car").path("id").asText());
            ObjectNode out = Backend.JSON.createObjectNode();
            out.set("categories", car == null || !car.has("damage_categories") ? Backend.JSON.createArrayNode() : car.path("damage_categories").deepCopy());
            out.set("damages", damagesOf(data, bookingId));
            call.send(200, out);
        } else if (p[2].equals("damages") && call.method.equals("GET")) {
            call.send(200, Backend.JSON.createObjectNode().set("damages", damagesOf(data, bookingId)));
        } else if (p[2].equals("damages") && call.method.equals("POST")) {
            ObjectNode in = (ObjectNode) call.json();
            if (in.path("description").asText().isBlank() && !in.has("kind")) {
                call.send(422, Backend.error("validation_error", "A damage needs a description or a kind"));
                return true;
            }
            ObjectNode damage = Backend.JSON.createObjectNode().put("id", backend.nextId()).put("booking_id", bookingId);
            damage.setAll(in);
            // a protocol damage names its location by id; the protocol reads it back as location_record
            ObjectNode car = Bookings.car(backend, booking.path("car").path("id").asText());
            if (car != null && in.has("location_id"))
                for (JsonNode category : car.path("damage_categories"))
                    for (JsonNode location : category.path("locations"))
                        if (location.path("id").asInt() == in.path("location_id").asInt()) damage.set("location_record", location.deepCopy());
            damage.putArray("images");
            data.withArray("damages").add(damage);
            call.send(201, damage);
        } else if (p[2].equals("force_return_reason") && call.method.equals("POST")) {
            ObjectNode reason = form(call).put("booking_id", bookingId);
            data.withArray("force_return_reasons").add(reason);
            call.send(201, Backend.JSON.createObjectNode());
        } else {
            call.send(405, Backend.error("not_allowed", call.method + " " + call.path));
        }
        return true;
    }

    private static ArrayNode damagesOf(ObjectNode data, int bookingId) {
        ArrayNode out = Backend.JSON.createArrayNode();
        for (JsonNode d : data.withArray("damages")) if (d.path("booking_id").asInt() == bookingId) out.add(d);
        return out;
    }

    /** GET damages/{id}/images/{name}: a damage's picture as the app sent it, with its content type. */
    static void image(Backend backend, Call call) throws IOException {
        for (JsonNode image : backend.data.withArray("damage_images"))
            if (image.path("url").asText().equals("http://" + backend.domain() + "/" + call.path)) {
                call.send(200, image.path("content_type").asText(), image.path("bytes").binaryValue());
                return;
            }
        call.send(404, Backend.error("not_found", "No such image"));
    }

    /**
     * The fields of a multipart form (a file field gives its file name, and its bytes and content
     * type as {name}_bytes and {name}_type) or of a JSON body.
     */
    private static ObjectNode form(Call call) throws IOException {
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data")) return ((ObjectNode) call.json()).deepCopy();
        ObjectNode out = Backend.JSON.createObjectNode();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // split by byte (ISO-8859-1 keeps each byte), so a file's bytes stay as sent; text is UTF-8
        for (String part : new String(call.bytes, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] raw = part.substring(split + 4).replaceAll("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1);
            String value = new String(raw, StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            String file = attribute(head, "filename");
            if (name == null) continue;
            if (name.endsWith("[]")) out.withArray(name.substring(0, name.length() - 2)).add(value);
            else if (file != null) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)content-type: *([^\r\n]*)").matcher(head);
                out.put(name, file).put(name + "_type", m.find() ? m.group(1) : "application/octet-stream").put(name + "_bytes", raw);
            } else out.put(name, value);
        }
        return out;
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
