/*
 * Answers the carpool, family, notification, tariff and drivers' log paths by matching the split
 * path and method in answer, which rejects callers without a user with 401 and then hands the call
 * to one handler. State lives in the shared backend.data arrays, which the handlers change in
 * place, while replies are deep copies reshaped by view, shown and named. Carpool trips, stops and
 * times are worked out on each read from the stored time, weekdays and members, over the next
 * seven UTC days. Notifications mix stored entries with ones derived from the user's bookings and
 * account fields.
 */
package de.torralix.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in's paths for carpooling, family sharing, the message center and the booking
 * side screens: carpool settings, carpools (list, one, create, update, delete, join requests, their
 * answers, leaving), the family and its members, app user notifications and their read state, a car's tariff and drivers' logs.
 * Penalties are the generic graph resource "penalties" of the seed.
 */
final class Community implements Area {
    private static final Pattern TIME = Pattern.compile("(\\d{1,2})[:.](\\d{2})\\s*([AaPp][Mm])?");

    @Override
    public boolean answer(Backend backend, Call call) throws IOException {
        String[] p = call.path.split("/");
        String m = call.method;
        boolean settings = call.path.equals("carpool_settings") && (m.equals("GET") || m.equals("PATCH"));
        boolean carpools = p[0].equals("carpools") && p.length <= 4 && (p.length < 3 || p[2].equals("users"));
        boolean family = p[0].equals("family") && (p.length == 1 ? m.equals("GET") : p.length == 3 && p[1].equals("members") && m.equals("DELETE"));
        boolean notifications = p[0].equals("app_user_notifications")
                && (p.length == 1 ? m.equals("GET") : p.length == 3 && p[2].equals("mark_as_read") && m.equals("POST"));
        boolean tariff = m.equals("GET") && p.length == 3 && p[0].equals("cars") && p[2].equals("tariff");
        boolean logs = (m.equals("GET") && p.length == 3 && p[0].equals("bookings") && p[2].equals("drivers_logs"))
                || (m.equals("PATCH") && p.length == 2 && p[0].equals("drivers_logs"));
        if (!(settings || carpools || family || notifications || tariff || logs)) return false;
        if (call.user == null) {
            call.send(401, Backend.error("authorization_failed", "Not signed in"));
            return true;
        }
        if (settings) carpoolSettings(backend, call);
        else if (carpools) carpools(backend, call, p);
        else if (family) family(backend, call, p);
        else if (notifications) notifications(backend, call, p);
        else if (tariff) tariff(backend, call, p[1]);
        else driversLogs(backend, call, p);
        return true;
    }

    private static String userId(Call call) {
        return call.user.path("id").asText();
    }

    // ---------------------------------------------------------------- carpooling

    /**
     * The user's settings, with the carpooling privacy policy and terms of the team in X-Team-Id; accepting the terms
     * enrols the user in carpooling (the user's teams answer it as features.carpooling_enrolled), switching carpooling off removes the user from their carpools (the
     * ones they drive go with them).
     */
    private void carpoolSettings(Backend backend, Call call) throws IOException {
        ObjectNode mine = null;
        for (JsonNode s : backend.data.withArray("carpool_settings"))
            if (s.path("user_id").asText().equals(userId(call))) mine = (ObjectNode) s;
        if (mine == null) {
            mine = backend.data.withArray("carpool_settings").addObject().put("user_id", call.user.path("id").asInt())
                    .put("accepted_terms", false).put("activated_bonus_programm", false).put("bonus_points", 0);
        }
        if (call.method.equals("PATCH")) {
            JsonNode in = call.json();
            for (String key : new String[]{"accepted_terms", "activated_bonus_programm"})
                if (in.has(key) && !in.get(key).isNull()) mine.put(key, in.get(key).asBoolean());
            if (!mine.path("accepted_terms").asBoolean()) {
                ArrayNode all = backend.data.withArray("carpools");
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (all.get(i).path("driver_id").asText().equals(userId(call))) all.remove(i);
                    else removeMember(all.get(i), userId(call));
                }
            }
        }
        ObjectNode out = mine.deepCopy();
        out.remove("user_id");
        ObjectNode selected = backend.find("teams", String.valueOf(call.teamId()));
        for (String key : new String[]{"carpooling_privacy_policy", "carpooling_general_business_terms"})
            if (selected != null && selected.has(key)) out.set(key, selected.get(key));
        call.send(200, out);
    }

    private void carpools(Backend backend, Call call, String[] p) throws IOException {
        ArrayNode all = backend.data.withArray("carpools");
        if (p.length == 1 && call.method.equals("GET")) { list(backend, call, all); return; }
        if (p.length == 1 && call.method.equals("POST")) { create(backend, call, all); return; }
        ObjectNode carpool = backend.find("carpools", p[1]);
        if (carpool == null) { call.send(404, Backend.error("not_found", "No such carpool")); return; }
        boolean driver = carpool.path("driver_id").asText().equals(userId(call));
        if (p.length >= 3) {
            if (p.length == 3 && call.method.equals("POST")) requestAccess(backend, call, carpool, driver);
            else if (p.length == 3 && call.method.equals("DELETE")) leave(call, carpool);
            else if (p.length == 4 && call.method.equals("PATCH")) answerRequest(backend, call, carpool, driver, p[3]);
            else call.send(404, Backend.error("not_found", "No such path: " + call.path));
            return;
        }
        switch (call.method) {
            case "GET":
                call.send(200, view(backend, carpool, call));
                return;
            case "PATCH":
            case "DELETE":
                if (!driver) { call.send(403, Backend.error("forbidden", "Only the driver may change this carpool")); return; }
                if (call.method.equals("DELETE")) {
                    for (int i = 0; i < all.size(); i++) if (all.get(i) == carpool) { all.remove(i); break; }
                    call.send(200, view(backend, carpool, call));
                    return;
                }
                JsonNode in = call.json();
                String error = apply(backend, carpool, in, false);
                if (error != null) { call.send(422, Backend.error("validation_failed", error)); return; }
                call.send(200, view(backend, carpool, call));
                return;
            default:
                call.send(404, Backend.error("not_found", "No such path: " + call.path));
        }
    }

    /**
     * The user's carpools (as driver or member), or in public mode the others' carpools of the team in X-Team-Id looking
     * for passengers near lat/lng.
     */
    private void list(Backend backend, Call call, ArrayNode all) throws IOException {
        boolean publicMode = call.query("public_mode").equals("true");
        String lat = call.query("lat"), lng = call.query("lng");
        String team = call.exchange.getRequestHeaders().getFirst("X-Team-Id");
        ArrayNode out = Backend.JSON.createArrayNode();
        for (JsonNode c : all) {
            boolean mine = c.path("driver_id").asText().equals(userId(call)) || member(c, userId(call)) != null;
            boolean keep = publicMode ? !mine && c.path("member_search_active").asBoolean(true) && c.path("team_id").asText().equals(team) : mine;
            if (keep && publicMode && !lat.isEmpty() && !lng.isEmpty()) {
                JsonNode home = c.path(c.path("direction").asText().equals("return_trip") ? "destination_address" : "origin_address");
                keep = Math.hypot(home.path("lat").asDouble() - Double.parseDouble(lat), home.path("lng").asDouble() - Double.parseDouble(lng)) < 0.5;
            }
            if (keep) out.add(view(backend, (ObjectNode) c, call));
        }
        ObjectNode response = Backend.JSON.createObjectNode().set("carpools", out);
        response.putObject("pagination").put("current_page", 1).putNull("next_page");
        call.send(200, response);
    }

    private void create(Backend backend, Call call, ArrayNode all) throws IOException {
        JsonNode in = call.json();
        ObjectNode carpool = Backend.JSON.createObjectNode().put("id", backend.nextId()).put("driver_id", call.user.path("id").asInt());
        carpool.put("team_id", call.exchange.getRequestHeaders().getFirst("X-Team-Id"));
        carpool.put("direction", in.path("direction").asText("to_work_trip")).put("member_search_active", true);
        carpool.putArray("users");
        String error = apply(backend, carpool, in, true);
        if (error != null) { call.send(422, Backend.error("validation_failed", error)); return; }
        all.add(carpool);
        call.send(201, view(backend, carpool, call));
    }

    /** Takes the sent fields into the carpool; with required set, seats, time and at least one weekday must be there. */
    private String apply(Backend backend, ObjectNode carpool, JsonNode in, boolean required) {
        if (in.has("total_seats") || required) {
            int seats = in.path("total_seats").asInt(0);
            if (seats < 1) return "Number of seats can't be blank";
            carpool.put("total_seats", seats);
        }
        if (in.has("target_time_of_day") || required) {
            Matcher t = TIME.matcher(in.path("target_time_of_day").asText(""));
            if (!t.find()) return "Time can't be blank";
            int hour = Integer.parseInt(t.group(1));
            if (t.group(3) != null) hour = hour % 12 + (t.group(3).equalsIgnoreCase("pm") ? 12 : 0);
            carpool.put("target_time_of_day", LocalTime.of(hour, Integer.parseInt(t.group(2))).toString());
        }
        if (in.has("days") || required) {
            boolean any = false;
            for (JsonNode d : in.path("days")) any |= d.asBoolean();
            if (!any) return "Select at least one weekday";
            carpool.set("days", in.get("days"));
        }
        if (in.has("member_search_active") && !in.get("member_search_active").isNull())
            carpool.put("member_search_active", in.get("member_search_active").asBoolean());
        if (in.hasNonNull("address")) {
            carpool.putObject("home").put("name", in.path("address").asText()).put("address", in.path("address").asText())
                    .put("lat", in.path("lat").asDouble()).put("lng", in.path("lng").asDouble());
        }
        ObjectNode team = backend.find("teams", carpool.path("team_id").asText());
        ObjectNode work = Backend.JSON.createObjectNode();
        String workAddress = team == null ? "" : team.path("features").path("carpooling_address").asText("");
        work.put("name", workAddress).put("address", workAddress);
        ObjectNode home = carpool.has("home") ? (ObjectNode) carpool.get("home") : Backend.JSON.createObjectNode();
        boolean toWork = !carpool.path("direction").asText().equals("return_trip");
        carpool.set("origin_address", toWork ? home : work);
        carpool.set("destination_address", toWork ? work : home);
        return null;
    }

    /** A request to join: the user becomes a pending member with the pickup place and message sent. */
    private void requestAccess(Backend backend, Call call, ObjectNode carpool, boolean driver) throws IOException {
        if (driver) { call.send(422, Backend.error("validation_failed", "The driver can't join the own carpool")); return; }
        if (member(carpool, userId(call)) != null) { call.send(422, Backend.error("validation_failed", "Already requested")); return; }
        JsonNode in = call.json();
        boolean oneTime = in.hasNonNull("trip_date");
        ObjectNode user = carpool.withArray("users").addObject().put("id", call.user.path("id").asInt())
                .put("user_role", oneTime ? "pending_single_trip" : "pending").put("is_one_time_trip", oneTime);
        user.put("message", in.path("message").asText()).put("address", in.path("address").asText())
                .put("lat", in.path("lat").asDouble()).put("lng", in.path("lng").asDouble());
        if (oneTime) user.set("trip_date", in.get("trip_date"));
        call.send(201, shown(backend, user));
    }

    /** A member leaves: the user is taken off the carpool's users. */
    private void leave(Call call, ObjectNode carpool) throws IOException {
        if (!removeMember(carpool, userId(call))) { call.send(404, Backend.error("not_found", "Not a member of this carpool")); return; }
        call.send(200, Backend.JSON.createObjectNode());
    }

    /** The driver answers a request: the member's role becomes the one sent (member, member_single_trip or rejected); a rejected user is taken off and may ask again. */
    private void answerRequest(Backend backend, Call call, ObjectNode carpool, boolean driver, String memberId) throws IOException {
        if (!driver) { call.send(403, Backend.error("forbidden", "Only the driver may answer requests")); return; }
        ObjectNode user = (ObjectNode) member(carpool, memberId);
        if (user == null) { call.send(404, Backend.error("not_found", "No such carpool user")); return; }
        String role = call.json().path("role").asText();
        if (!java.util.List.of("member", "member_single_trip", "rejected").contains(role)) {
            call.send(422, Backend.error("validation_failed", "Unknown role"));
            return;
        }
        user.put("user_role", role);
        if (role.equals("rejected")) removeMember(carpool, memberId);
        call.send(200, shown(backend, user));
    }

    private static JsonNode member(JsonNode carpool, String userId) {
        for (JsonNode u : carpool.path("users")) if (u.path("id").asText().equals(userId)) return u;
        return null;
    }

    private static boolean removeMember(JsonNode carpool, String userId) {
        ArrayNode users = (ArrayNode) carpool.path("users");
        for (int i = 0; i < users.size(); i++) if (users.get(i).path("id").asText().equals(userId)) { users.remove(i); return true; }
        return false;
    }

    /** A carpool user as the app reads it, without the request's pickup place, message and date; name and phone those of the user now. */
    private static ObjectNode shown(Backend backend, JsonNode user) {
        ObjectNode out = user.deepCopy();
        for (String key : new String[]{"message", "address", "lat", "lng", "trip_date"}) out.remove(key);
        ObjectNode now = backend.find("users", user.path("id").asText());
        if (now != null) out.put("name", fullName(now))
                .put("phone", now.path("mobile_number").asText());
        return out;
    }

    /**
     * The carpool as the app reads it: its users (the driver first), a sample trip today at its time and its trips on
     * its weekdays of the coming week.
     */
    private static ObjectNode view(Backend backend, ObjectNode carpool, Call call) {
        ObjectNode out = carpool.deepCopy();
        for (String key : new String[]{"driver_id", "team_id", "home", "users", "target_time_of_day", "cancelled_days"}) out.remove(key);
        ArrayNode users = out.putArray("users");
        users.add(driver(backend, carpool));
        for (JsonNode u : carpool.path("users")) users.add(shown(backend, u));
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        out.set("trip_sample", trip(backend, carpool, call, today));
        ArrayNode trips = out.putArray("trips");
        for (int i = 0; i < 7; i++) {
            LocalDate day = today.plusDays(i);
            if (carpool.path("days").path(day.getDayOfWeek().name().toLowerCase()).asBoolean()) trips.add(trip(backend, carpool, call, day));
        }
        return out;
    }

    /** The user's first and last name, as carpool and family answers show a person. */
    private static String fullName(JsonNode user) {
        return (user.path("first_name").asText() + " " + user.path("last_name").asText()).trim();
    }

    private static ObjectNode driver(Backend backend, JsonNode carpool) {
        ObjectNode user = backend.find("users", carpool.path("driver_id").asText());
        ObjectNode out = Backend.JSON.createObjectNode().put("id", carpool.path("driver_id").asInt());
        if (user != null) out.put("name", fullName(user))
                .put("phone", user.path("mobile_number").asText());
        return out.put("user_role", "driver").put("is_one_time_trip", false);
    }

    /**
     * The carpool's trip on the day, with the user's part in it and its stops: the origin, the pickup place of each
     * member riding that day (in the order they joined) and the destination; the driver is at home, the trip's start
     * or its end.
     */
    private static ObjectNode trip(Backend backend, ObjectNode carpool, Call call, LocalDate day) {
        LocalTime time = LocalTime.parse(carpool.path("target_time_of_day").asText("08:00"));
        OffsetDateTime at = OffsetDateTime.of(day, time, ZoneOffset.UTC);
        boolean toWork = !carpool.path("direction").asText().equals("return_trip");
        OffsetDateTime departure = toWork ? at.minusMinutes(30) : at;
        boolean cancelled = false; // the driver called off the carpool's trips on these weekdays
        for (JsonNode d : carpool.path("cancelled_days")) cancelled |= d.asText().equals(day.getDayOfWeek().name().toLowerCase());
        ObjectNode trip = Backend.JSON.createObjectNode().put("id", (int) day.toEpochDay()).put("state", cancelled ? "cancelled" : "planned");
        trip.put("departure_time", departure.toString());
        trip.put("arrival_time", departure.plusMinutes(30).toString());
        JsonNode me = member(carpool, userId(call));
        String part = carpool.path("driver_id").asText().equals(userId(call)) ? "driver"
                : me == null ? null : me.path("user_role").asText().startsWith("pending") ? "pending" : "passenger";
        if (part != null) trip.put("user_participation", part);
        ArrayNode stops = trip.putArray("stops");
        ObjectNode origin = stops.addObject().set("location", carpool.path("origin_address").deepCopy());
        for (JsonNode u : carpool.path("users")) {
            String role = u.path("user_role").asText();
            if (!role.equals("member") && !(role.equals("member_single_trip") && u.path("trip_date").asText().startsWith(day.toString())))
                continue;
            ObjectNode stop = stops.addObject().set("user", shown(backend, u));
            stop.putObject("location").put("name", u.path("address").asText()).put("address", u.path("address").asText())
                    .put("lat", u.path("lat").asDouble()).put("lng", u.path("lng").asDouble());
        }
        ObjectNode destination = stops.addObject().set("location", carpool.path("destination_address").deepCopy());
        (toWork ? origin : destination).set("user", driver(backend, carpool));
        for (int i = 0; i < stops.size(); i++)
            ((ObjectNode) stops.get(i)).put("arrival_time", departure.plusMinutes(30L * i / (stops.size() - 1)).toString());
        return trip;
    }

    // ---------------------------------------------------------------- family

    private void family(Backend backend, Call call, String[] p) throws IOException {
        ObjectNode family = null;
        for (JsonNode f : backend.data.withArray("families")) {
            if (f.path("organizer").path("user_id").asText().equals(userId(call))) family = (ObjectNode) f;
            for (JsonNode member : f.path("members"))
                if (member.path("user_id").asText().equals(userId(call))) family = (ObjectNode) f;
        }
        if (family == null && p.length == 1) family = newFamily(backend, call);
        if (family == null) { call.send(404, Backend.error("not_found", "No family")); return; }
        if (p.length == 1) { call.send(200, named(backend, family)); return; }
        if (!family.path("organizer").path("user_id").asText().equals(userId(call))) {
            call.send(403, Backend.error("forbidden", "Only the organizer may remove members"));
            return;
        }
        ArrayNode members = family.withArray("members");
        for (int i = 0; i < members.size(); i++)
            if (members.get(i).path("id").asText().equals(p[2])) {
                members.remove(i);
                call.send(200, Backend.JSON.createObjectNode());
                return;
            }
        call.send(404, Backend.error("not_found", "No such family member"));
    }

    /** The family as the app reads it: the full names of its people with a user record are those of the user now. */
    private static ObjectNode named(Backend backend, ObjectNode family) {
        ObjectNode out = family.deepCopy();
        java.util.List<JsonNode> people = new java.util.ArrayList<>();
        out.path("members").forEach(people::add);
        people.add(out.path("organizer"));
        for (JsonNode person : people) {
            ObjectNode user = backend.find("users", person.path("user_id").asText());
            if (user != null) ((ObjectNode) person).put("full_name", fullName(user));
        }
        return out;
    }

    /** A user without a family organizes a new one: no members yet, the link that invites to it, and the invite and benefits texts of the user's team. */
    private static ObjectNode newFamily(Backend backend, Call call) {
        ObjectNode family = backend.data.withArray("families").addObject().put("invite_url", "http://127.0.0.1/family/invite/" + userId(call));
        String teamId = call.teamId() != null && backend.member(call.user, call.teamId()) ? call.teamId() : backend.teamsOf(call.user).path(0).path("id").asText();
        ObjectNode team = backend.find("teams", teamId); // the selected team, else the user's first
        for (String key : new String[]{"invite_description", "benefits_description"})
            if (team != null && team.has("family_" + key)) family.set(key, team.get("family_" + key));
        family.putObject("organizer").put("id", backend.nextId()).put("user_id", call.user.path("id").asInt())
                .put("relation_kind", "organizer");
        family.putArray("members");
        return family;
    }

    // ---------------------------------------------------------------- message center

    private void notifications(Backend backend, Call call, String[] p) throws IOException {
        ArrayNode mine = Backend.JSON.createArrayNode();
        for (JsonNode n : backend.data.withArray("app_user_notifications"))
            if (n.path("user_id").asText().equals(userId(call)) && (p.length == 1 || n.path("id").asText().equals(p[1]))) mine.add(n);
        java.util.Set<String> teams = new java.util.HashSet<>(); // and, a team each, one to complete the open drivers' logs of the user's bookings (as Backend counts them)
        for (JsonNode b : backend.data.withArray("bookings"))
            if (p.length == 1 && b.path("user_id").asText().equals(userId(call)) && b.path("with_incomplete_drivers_logs").asBoolean() && teams.add(b.path("team_id").asText()))
                mine.addObject().put("name", "incomplete_drivers_logs").put("title", "Driver's log incomplete").put("team_id", b.path("team_id").asInt())
                        .put("message", "Complete the open entries of your driver's log.").put("unread", true);
        if (p.length == 1 && !call.user.hasNonNull("license_number")) // and one to enter the licence number while the user has none, one to confirm a changed email address
            mine.addObject().put("name", "no_license_number").put("title", "Licence number missing").put("message", "Add your driving licence number to your account.").put("unread", true);
        if (p.length == 1 && !call.user.path("confirmed").asBoolean(true))
            mine.addObject().put("name", "email_unconfirmed").put("title", "Email not confirmed").put("message", "Confirm your email address with the link we sent you.").put("unread", true);
        Instant due = call.user.hasNonNull("next_license_check") ? Instant.parse(call.user.get("next_license_check").asText()) : null;
        if (p.length == 1 && due != null && due.isBefore(Instant.now().plus(Duration.ofDays(30)))) // and one to check the licence once its check is due (the account's licence row marks it elapsed), or within 30 days
            mine.addObject().put("name", due.isAfter(Instant.now()) ? "drivers_license_verification_expires_soon" : "drivers_license_verification_needed").put("title", "Licence check due")
                    .put("message", "Verify your driving licence to keep booking.").put("unread", true);
        if (p.length == 1) { call.send(200, Backend.JSON.createObjectNode().set("notifications", mine)); return; }
        if (mine.isEmpty()) { call.send(404, Backend.error("not_found", "No such notification")); return; }
        ((ObjectNode) mine.get(0)).put("unread", false);
        call.send(200, mine.get(0));
    }

    // ---------------------------------------------------------------- booking side screens

    /**
     * The car's tariff (a team car or a free-floating one); a car may have its own "private_tariff" for private bookings.
     * A car without one has the tariff of its rates: a "Per hour" slot with the km it includes, and the per-km price.
     */
    private void tariff(Backend backend, Call call, String carId) throws IOException {
        ObjectNode car = Bookings.car(backend, carId);
        JsonNode tariff = car == null ? null
                : call.query("is_private").equals("true") && car.has("private_tariff") ? car.get("private_tariff") : car.get("tariff");
        if (tariff == null && car != null && car.has("hourly_rate_cents")) {
            ObjectNode rates = Backend.JSON.createObjectNode();
            rates.putArray("tariff_slots").addObject().put("title", "Per hour").<ObjectNode>set("to_pay_per_unit", Bookings.money(car.path("hourly_rate_cents").asLong()))
                    .put("km_included", car.path("km_included_per_hour").asInt());
            tariff = rates.set("to_pay_per_km", Bookings.money(car.path("km_rate_cents").asLong()));
        }
        if (tariff == null) call.send(404, Backend.error("not_found", "No tariff for this car"));
        else call.send(200, tariff);
    }

    private static final java.util.List<String> KINDS = java.util.List.of("official", "personal", "drive_home");

    private void driversLogs(Backend backend, Call call, String[] p) throws IOException {
        if (call.method.equals("GET")) {
            ArrayNode out = Backend.JSON.createArrayNode();
            for (JsonNode log : backend.data.withArray("drivers_logs"))
                if (log.path("booking_id").asText().equals(p[1]) && log.path("user_id").asText().equals(userId(call))) out.add(log);
            call.send(200, Backend.JSON.createObjectNode().set("drivers_logs", out));
            return;
        }
        ObjectNode log = backend.find("drivers_logs", p[1]);
        if (log == null || !log.path("user_id").asText().equals(userId(call))) {
            call.send(404, Backend.error("not_found", "No such drivers' log"));
            return;
        }
        JsonNode in = call.json();
        if (in.hasNonNull("kind") && !KINDS.contains(in.get("kind").asText())) {
            call.send(422, Backend.error("validation_failed", "Unknown kind"));
            return;
        }
        if (in.hasNonNull("kind")) log.put("kind", in.get("kind").asText());
        if (in.hasNonNull("purpose")) log.put("purpose", in.get("purpose").asText());
        call.send(200, log);
    }
}
