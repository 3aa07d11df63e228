package de.torralix.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * The backend stand-in's paths for the account (customer data, e-mail confirmation, payment
 * configuration), the user's licence verification state, the digital licence check, pay-in sources
 * (changes; the list is Bookings'), the coupon wallet (bought coupons are added by Bookings), buyable
 * coupons, and the workers' parking hint and booking rating.
 * Seed: stubs/backend/seed-account.json.
 */
final class Account implements Area {
    @Override
    public boolean answer(Backend backend, Call call) throws IOException {
        String m = call.method, p = call.path;
        String[] parts = p.split("/");
        ObjectNode data = backend.data;
        if (m.equals("PATCH") && p.equals("customer")) {
            // the SDK sends street and town; the model reads them without house number / postal code
            ObjectNode customer = call.user.with("customer");
            for (Map.Entry<String, JsonNode> e : call.json().properties()) {
                String key = e.getKey().equals("street") ? "street_without_house_number"
                        : e.getKey().equals("town") ? "town_without_postal_code" : e.getKey();
                customer.set(key, e.getValue());
            }
            call.send(200, customer(backend, call.user));
        } else if (m.equals("POST") && p.equals("confirmation")) {
            call.user.put("confirmation_sent", true);
            call.send(201, Backend.JSON.createObjectNode());
        } else if (m.equals("GET") && p.equals("customer/payment_configuration")) {
            call.send(200, Backend.JSON.createObjectNode().put("href", data.path("payment_configuration_url").asText()));
        } else if (m.equals("GET") && p.equals("graph/driver_license_verifications/info") && call.user.has("driver_license_verification")) {
            // a user with a verification on record gets its state; the others the seed's first-attempt info (Backend.graph)
            call.send(200, Backend.JSON.createObjectNode().set("data", call.user.get("driver_license_verification")));
        } else if (m.equals("GET") && p.equals("digital_license_check")) {
            ObjectNode link = ((ObjectNode) data.get("digital_license_check")).deepCopy();
            if (call.query("sdk_payload").equals("true")) {
                String consent = rawQuery(call, "consent_given_at");
                if (link.path("consent_required").asBoolean() && consent.isEmpty()) {
                    call.send(422, Backend.error("consent_missing", "Consent to the licence check is required"));
                    return true;
                }
                if (!consent.isEmpty()) { call.user.put("license_check_consent_given_at", consent); link.put("consent_given_at", consent); }
                // the ID service's workflows, started on the first request; each keeps its own status, which only
                // the service's report of that workflow's documents changes (idServiceReport)
                ObjectNode workflows = call.user.with("license_check_workflows");
                ObjectNode kyx = link.putObject("sdk_payload").putObject("jumio_kyx");
                for (String workflow : new String[]{"license_workflow", "id_workflow"}) {
                    if (!workflows.has(workflow)) workflows.put(workflow, "INITIATED");
                    kyx.putObject(workflow).put("status", workflows.path(workflow).asText())
                            .put("token", token(workflow, call.user));
                }
            }
            call.send(200, link);
        } else if (m.equals("POST") && p.equals("account/create_web_login_token")) {
            // a one-time address on this backend that signs the browser in and sends it on to the redirect
            String redirect = call.json().path("redirect").asText("");
            if (redirect.isEmpty()) { call.send(422, Backend.error("validation_error", "A redirect is required")); return true; }
            String token = java.util.UUID.randomUUID().toString();
            data.withArray("web_login_tokens").addObject().put("token", token).put("user_id", call.user.path("id").asInt()).put("redirect", redirect);
            call.send(201, Backend.JSON.createObjectNode().put("web_login_url", "http://" + backend.domain() + "/web_login?token=" + token));
        } else if (m.equals("GET") && p.equals("payin_sources/new")) {
            call.send(200, Backend.JSON.createObjectNode().put("new_payin_source_setup_url", data.path("payin_source_setup_url").asText()));
        } else if (parts.length == 2 && parts[0].equals("payin_sources") && (m.equals("PATCH") || m.equals("DELETE"))) {
            ObjectNode source = backend.find("payin_sources", parts[1]);
            if (source == null || !mine(call, source)) { call.send(404, Backend.error("not_found", "No such pay-in source")); return true; }
            if (m.equals("DELETE")) {
                remove(data.withArray("payin_sources"), source);
                call.send(200, Backend.JSON.createObjectNode());
                return true;
            }
            if (call.json().path("is_primary").asBoolean())
                for (JsonNode other : data.withArray("payin_sources"))
                    if (mine(call, other)) ((ObjectNode) other).put("primary", other == source);
            call.send(200, source);
        } else if (p.equals("coupons")) {
            ArrayNode wallet = Backend.JSON.createArrayNode();
            for (JsonNode c : data.withArray("coupons")) if (mine(call, c)) wallet.add(c);
            if (m.equals("GET")) { call.send(200, Backend.JSON.createObjectNode().set("coupons", wallet)); return true; }
            String code = call.json().path("code").asText().trim();
            for (JsonNode c : wallet)
                if (c.path("code").asText().equalsIgnoreCase(code)) { call.send(422, Backend.error("already_in_wallet", "This coupon is already in your wallet")); return true; }
            for (Iterator<JsonNode> it = data.withArray("coupon_codes").elements(); it.hasNext(); ) {
                JsonNode c = it.next();
                if (!code.isEmpty() && c.path("code").asText().equalsIgnoreCase(code)) {
                    if (c.path("reusable").asBoolean()) c = ((ObjectNode) c).deepCopy().put("id", backend.nextId()); // a code for many (a team's referral): each user gets a coupon of their own
                    else it.remove();
                    data.withArray("coupons").add(((ObjectNode) c).put("user_id", call.user.path("id").asInt()));
                    call.send(201, Backend.JSON.createObjectNode());
                    return true;
                }
            }
            call.send(422, Backend.error("coupon_not_found", "No coupon with this code"));
        } else if (m.equals("GET") && p.equals("buyable_coupons")) {
            call.send(200, Backend.JSON.createObjectNode().set("coupons", data.withArray("buyable_coupons")));
        } else if (m.equals("POST") && parts.length == 3 && parts[0].equals("bookings") && parts[2].equals("parking_hint")) {
            // the workers' calls: SendParkingHintWorker, RateBookingWorker
            ObjectNode booking = backend.find("bookings", parts[1]);
            if (booking == null || !mine(call, booking)) { call.send(404, Backend.error("not_found", "No such booking")); return true; }
            JsonNode in = call.json();
            booking.set("parking_hint", in.get("parking_hint"));
            booking.set("parking_hint_reported_at", in.get("parking_hint_reported_at"));
            call.send(201, Backend.JSON.createObjectNode());
        } else if (m.equals("POST") && p.equals("service_ratings/rate_booking")) {
            ObjectNode rating = ((ObjectNode) call.json()).put("user_id", call.user.path("id").asInt());
            data.withArray("service_ratings").add(rating);
            call.send(201, Backend.JSON.createObjectNode());
        } else {
            return false;
        }
        return true;
    }

    /**
     * What a browser opens: static_redirects/{page} goes on to the page's address (seed "static_redirects"),
     * web_login?token= once to the redirect its token was made for; either with the other query parameters.
     */
    static void redirect(Backend backend, Call call) throws IOException {
        String target = null, query = call.exchange.getRequestURI().getRawQuery();
        if (call.path.equals("web_login")) {
            for (Iterator<JsonNode> it = backend.data.withArray("web_login_tokens").elements(); it.hasNext(); ) {
                JsonNode login = it.next();
                if (login.path("token").asText().equals(call.query("token"))) { target = login.path("redirect").asText(); it.remove(); }
            }
            query = query == null ? null : query.replaceAll("(^|&)token=[^&]*", "").replaceFirst("^&", "");
        } else {
            target = backend.data.path("static_redirects").path(call.path.substring("static_redirects/".length())).textValue();
        }
        if (target == null) { call.send(404, Backend.error("not_found", "No such page")); return; }
        if (query != null && !query.isEmpty()) target += (target.contains("?") ? "&" : "?") + query;
        call.exchange.getResponseHeaders().set("Location", target);
        call.exchange.sendResponseHeaders(302, -1);
        call.exchange.close();
    }

    /** A workflow's SDK token, the user's own. */
    private static String token(String workflow, JsonNode user) {
        return workflow.replace("_workflow", "-token-") + user.path("id").asText();
    }

    /**
     * What the ID service sends once a workflow's documents were uploaded to it (by the SDK, with its token): that workflow
     * of its user takes the reported status (e.g. ACQUIRED), which the user's next digital_license_check carries. Once no
     * workflow of the user waits for its documents, the user's verification (seed's first-attempt info) waits for the service.
     */
    static void idServiceReport(Backend backend, Call call) throws IOException {
        JsonNode in = call.json();
        for (JsonNode user : backend.data.withArray("users"))
            for (Iterator<String> it = user.path("license_check_workflows").fieldNames(); it.hasNext(); ) {
                String workflow = it.next();
                if (!token(workflow, user).equals(in.path("token").asText())) continue;
                ((ObjectNode) user.get("license_check_workflows")).put(workflow, in.path("status").asText());
                boolean uploaded = true;
                for (JsonNode status : user.get("license_check_workflows")) uploaded &= !status.asText().equals("INITIATED");
                if (uploaded) ((ObjectNode) user).set("driver_license_verification", ((ObjectNode) backend.data.with("graph").withArray("driver_license_verifications").get(0)).deepCopy()
                        .put("latest_verification_status", "waiting_external").put("current_verification_status", "missing")
                        .put("last_action_at", Bookings.ISO.format(java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC))));
                call.send(200, Backend.JSON.createObjectNode());
                return;
            }
        call.send(404, Backend.error("not_found", "No such workflow"));
    }

    /**
     * The user's customer data with its payment state: payments can be set up once the address and birthday the app
     * requires are there, and are set up once the user has a pay-in source.
     */
    static ObjectNode customer(Backend backend, JsonNode user) {
        ObjectNode customer = ((ObjectNode) user.path("customer")).deepCopy();
        boolean complete = true;
        for (String key : new String[]{"email", "street_without_house_number", "house_number", "postal_code", "town_without_postal_code", "country", "birthday"})
            complete &= !customer.path(key).asText().isEmpty();
        boolean configured = false;
        for (JsonNode source : backend.data.withArray("payin_sources")) configured |= source.path("user_id").asText().equals(user.path("id").asText());
        return customer.put("payments_configurable", complete).put("payment_configured", configured);
    }

    /** Whether the record belongs to the signed-in user. */
    private static boolean mine(Call call, JsonNode record) {
        return record.path("user_id").asText().equals(call.user.path("id").asText());
    }

    /** A query value decoded once (Call.query decodes twice, which turns a time zone's '+' into a space). */
    private static String rawQuery(Call call, String key) {
        String raw = call.exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&"))
                if (pair.startsWith(key + "=")) return java.net.URLDecoder.decode(pair.substring(key.length() + 1), java.nio.charset.StandardCharsets.UTF_8);
        return "";
    }

    private static void remove(ArrayNode all, JsonNode n) {
        for (int i = 0; i < all.size(); i++) if (all.get(i) == n) { all.remove(i); return; }
    }
}
