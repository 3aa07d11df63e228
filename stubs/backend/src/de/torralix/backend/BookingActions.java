package de.torralix.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;

/**
 * The backend stand-in's paths for what a booking's details do with it: PATCH bookings/{id} (new
 * times), bookings/{id}/open_car (start), cancel (within the team's late-cancellation rule only confirmed, charging its fee), close_car (end, with its return requirements; a return area picked by hand is kept as its return_location),
 * intermediate_lock / intermediate_unlock, renew_car_access_token, cleanness (the rating is kept on the
 * booking), and cars/{id}/replay_state (the
 * state a phone read from a client-only device; a client start replayed, or a lock replayed
 * unlocked, starts the booking). Each
 * call changes the stored booking and answers it. calendar/bookings/{id}.ics is the booking as an iCalendar event,
 * calendar/{user id}.ics the user's bookings.
 */
final class BookingActions implements Area {
    @Override
    public boolean answer(Backend backend, Call call) throws IOException {
        String[] p = call.path.split("/");
        boolean update = p.length == 2 && p[0].equals("bookings") && call.method.equals("PATCH");
        boolean action = p.length == 3 && p[0].equals("bookings") && call.method.equals("POST") && java.util.List.of("open_car",
                "cancel", "close_car", "intermediate_lock", "intermediate_unlock", "renew_car_access_token", "cleanness").contains(p[2]);
        boolean replay = p.length == 3 && p[0].equals("cars") && p[2].equals("replay_state") && call.method.equals("POST");
        if (!update && !action && !replay) return false;
        if (call.user == null) { call.send(401, Backend.error("authorization_failed", "Not signed in")); return true; }
        JsonNode in = call.json();
        if (replay) { replayState(backend, call, p[1], in); return true; }
        ObjectNode booking = backend.find("bookings", p[1]);
        if (booking == null) { call.send(404, Backend.error("not_found", "No such booking")); return true; }
        String state = booking.path("state").asText();
        JsonNode device = booking.path("device_data");
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        String refused = null;
        switch (update ? "update" : p[2]) {
            case "update": {
                if (!state.equals("not_yet_started") && !state.equals("running")) { refused = "A finished booking can't be changed"; break; }
                String from = in.hasNonNull("from") ? in.get("from").asText() : booking.path("from").asText();
                String until = in.hasNonNull("until") ? in.get("until").asText() : booking.path("until").asText();
                if (state.equals("running") && in.hasNonNull("from") && !sameTime(from, booking.path("from").asText())) { refused = "A running booking's start can't be changed"; break; }
                if (!until.isEmpty() && !time(until).isAfter(time(from))) { refused = "The end must be after the start"; break; }
                if (!until.isEmpty() && Bookings.taken(backend, Bookings.carId(booking), p[1], time(from).atOffset(java.time.ZoneOffset.UTC), time(until).atOffset(java.time.ZoneOffset.UTC))) {
                    refused = "The vehicle is already booked at this time"; // as a new booking is refused (Bookings.create)
                    break;
                }
                booking.put("from", from).put("until", until);
                OffsetDateTime start = time(from).atOffset(java.time.ZoneOffset.UTC); // and what a new booking derives from them (Bookings.create)
                if (!state.equals("running")) booking.put("started_at_or_from", Bookings.ISO.format(start));
                booking.put("startable_at", Bookings.ISO.format(start.minusMinutes(15)));
                ObjectNode car = Bookings.car(backend, Bookings.carId(booking));
                if (!until.isEmpty()) {
                    OffsetDateTime end = time(until).atOffset(java.time.ZoneOffset.UTC);
                    booking.put("latest_startable_at", Bookings.ISO.format(end));
                    if (car != null) booking.set("pricing", Bookings.pricing(car, start, end, Bookings.bookingCoupon(backend, call, booking), booking.path("planned_km").asLong(-1), booking.path("booked_extras"))); // keeping its coupon and extras
                    Bookings.redeem(backend, call, booking);
                }
                for (String key : new String[]{"cost_center_id", "customer_reference", "payin_source_id", "coupon_code"})
                    if (in.has(key)) booking.set(key, in.get(key));
                break;
            }
            case "open_car": {
                if (!state.equals("not_yet_started")) { refused = "Only a booking not yet started can be started"; break; }
                if (device.path("no_hardware").path("driver_mileage_report_required").asBoolean() && !in.hasNonNull("client_mileage")) {
                    refused = "The current mileage is required"; break;
                }
                booking.put("state", "running").put("started_at", now).put("started_at_or_from", now);
                if (in.hasNonNull("client_mileage")) {
                    booking.put("start_mileage", in.get("client_mileage").asDouble());
                    booking.with("car_state").put("mileage", in.get("client_mileage").asDouble());
                }
                break;
            }
            case "cancel": {
                if (!state.equals("not_yet_started")) { refused = "Only a booking not yet started can be cancelled"; break; }
                JsonNode fee = null; // the team's dearest cancellation fee whose time before the start has come (penalty payload maximum_duration_to_start)
                for (JsonNode rule : backend.data.with("graph").withArray("penalties"))
                    if (rule.path("team_id").asText().equals(booking.path("team_id").asText()) && rule.path("reason").asText().equals("cancelled_booking") && rule.path("payload").has("maximum_duration_to_start")
                            && Instant.now().plus(Duration.parse(rule.path("payload").path("maximum_duration_to_start").asText())).isAfter(time(booking.path("from").asText()))
                            && (fee == null || rule.path("value").path("cents").asLong() > fee.path("value").path("cents").asLong())) fee = rule;
                if (fee != null && !in.path("confirmation").asBoolean()) { // the app asks the user and sends the cancel again confirmed
                    call.send(422, Backend.error("confirmation_error", "Cancelling now costs " + fee.path("value").path("formatted").asText() + ". Cancel anyway?"));
                    return true;
                }
                booking.put("state", "cancelled"); // cancelled before it started, so it has no ended_at
                ObjectNode back = Bookings.bookingCoupon(backend, call, booking); // the wallet gets back what the booking took of its coupon
                if (back != null) ((ObjectNode) booking.path("pricing").path("coupon")).set("leftover_value", back.get("value"));
                Bookings.redeem(backend, call, booking);
                if (fee == null) booking.remove("pricing"); // nothing to pay
                else { // but the fee, its final costs
                    ObjectNode pricing = booking.putObject("pricing").put("from", booking.path("from").asText()).put("until", booking.path("until").asText());
                    pricing.<ObjectNode>set("to_pay_per_km", Bookings.money(0)).set("total_to_pay", fee.get("value"));
                    pricing.putArray("details").addObject().put("title", fee.path("title").asText()).put("count", 1).<ObjectNode>set("to_pay_per_unit", fee.get("value")).set("total", fee.get("value"));
                }
                break;
            }
            case "close_car": {
                if (!state.equals("running")) { refused = "Only a running booking can be ended"; break; }
                JsonNode needs = booking.path("return_requirements");
                boolean lowFuel = needs.has("fuel") && booking.path("car_state").path("fuel").asInt(0) < needs.path("fuel").asInt();
                if (lowFuel && !in.path("ignore_return_requirements").asBoolean()) { refused = "The vehicle needs at least " + needs.path("fuel").asInt() + "% fuel"; break; }
                booking.put("state", "finished").put("ended_at", now);
                for (JsonNode area : needs.path("areas")) // a return area picked by hand (a forced end without the car's position) comes as its center's client_lat/client_lng
                    if (Math.abs(area.path("center").path("lat").asDouble() - in.path("client_lat").asDouble(-999)) < 1e-4
                            && Math.abs(area.path("center").path("lng").asDouble() - in.path("client_lng").asDouble(-999)) < 1e-4) booking.set("return_location", area.get("center"));
                if (booking.path("team").path("sharing_schema").asText().equals("free_floating")) booking.put("until", now); // a rental ends when it is closed
                if (in.hasNonNull("client_mileage")) booking.with("car_state").put("mileage", in.get("client_mileage").asDouble());
                // a priced car's final costs (a free-floating car's by its per-minute tariff): from the start to now, with the km driven since the start mileage (none when not known)
                ObjectNode car = Bookings.car(backend, Bookings.carId(booking));
                long driven = booking.has("start_mileage") && in.hasNonNull("client_mileage") ? Math.max(0, Math.round(in.get("client_mileage").asDouble() - booking.path("start_mileage").asDouble())) : 0;
                if (car != null && (car.has("hourly_rate_cents") || car.has("tariff"))) booking.set("pricing", Bookings.pricing(car, time(booking.path("started_at_or_from").asText(booking.path("from").asText())).atOffset(java.time.ZoneOffset.UTC),
                        time(now).atOffset(java.time.ZoneOffset.UTC), Bookings.bookingCoupon(backend, call, booking), driven, booking.path("booked_extras")));
                Bookings.redeem(backend, call, booking);
                break;
            }
            case "intermediate_lock":
            case "intermediate_unlock":
                if (!state.equals("running") || !device.path("supports_intermediate_lock").asBoolean()) { refused = "No intermediate lock for this booking"; break; }
                booking.with("car_state").put("central_lock", p[2].equals("intermediate_lock") ? "locked" : "unlocked").put("updated_at", now);
                break;
            case "cleanness":
                if (!in.hasNonNull("cleanness")) { refused = "A cleanness rating is needed"; break; }
                booking.set("cleanness", in.get("cleanness"));
                call.send(201, Backend.JSON.createObjectNode());
                return true;
            default: // renew_car_access_token: the car's access now lasts until the booking's end
                if (!state.equals("not_yet_started") && !state.equals("running")) { refused = "The booking is over"; break; }
                if (device.path("invers").has("drive")) ((ObjectNode) device.path("invers").path("drive")).put("until", booking.path("until").asText());
        }
        if (refused != null) call.send(422, Backend.error("validation_error", refused));
        else call.send(200, booking);
        return true;
    }

    /**
     * Keeps the replayed car state on the booking; a replayed client start, or a lock change that
     * leaves the lock unlocked (a start over Bluetooth), starts a booking not yet started.
     */
    private static void replayState(Backend backend, Call call, String carId, JsonNode in) throws IOException {
        ObjectNode booking = backend.find("bookings", in.path("booking_id").asText());
        if (booking == null || !booking.path("car").path("id").asText().equals(carId)
                || !booking.path("device_data").path("replay_secret").asText().equals(in.path("replay_secret").asText())) {
            call.send(422, Backend.error("validation_error", "Unknown booking or replay secret"));
            return;
        }
        JsonNode state = in.path("state");
        if (state.isTextual()) state = Backend.JSON.readTree(state.asText());
        if (state.isObject()) // the values the device read; what it did not read stays as it was
            for (java.util.Map.Entry<String, JsonNode> e : state.properties()) if (!e.getValue().isNull()) booking.with("car_state").set(e.getKey(), e.getValue());
        String reason = in.path("reason").asText();
        boolean unlocked = reason.startsWith("central_lock") && booking.path("car_state").path("central_lock").asText().equals("unlocked");
        if ((reason.equals("client_booking_started") || unlocked) && booking.path("state").asText().equals("not_yet_started")) {
            String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
            booking.put("state", "running").put("started_at", now).put("started_at_or_from", now);
        }
        call.send(200, Backend.JSON.createObjectNode().put("booking_id", booking.path("id").asInt()).put("state", booking.path("state").asText()));
    }

    /** calendar/bookings/{id}.ics: the booking as one iCalendar event; calendar/{user id}.ics: the user's bookings but cancelled ones, an event each. */
    static void calendar(Backend backend, Call call) throws IOException {
        String events = "";
        if (call.path.startsWith("calendar/bookings/")) {
            ObjectNode booking = backend.find("bookings", call.path.substring("calendar/bookings/".length()).replace(".ics", ""));
            if (booking == null) { call.send(404, Backend.error("not_found", "No such booking")); return; }
            events = event(backend, booking);
        } else {
            String user = call.path.substring("calendar/".length()).replace(".ics", "");
            for (JsonNode booking : backend.data.withArray("bookings"))
                if (booking.path("user_id").asText().equals(user) && !booking.path("state").asText().equals("cancelled")) events += event(backend, booking);
        }
        String text = String.join("\r\n", "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//Backend stand-in//EN", events + "END:VCALENDAR", "");
        call.send(200, "text/calendar", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The booking's VEVENT lines (each ending in CRLF): its times, the car's label and licence, and its team. */
    private static String event(Backend backend, JsonNode booking) {
        java.time.format.DateTimeFormatter ics = java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(java.time.ZoneOffset.UTC);
        JsonNode car = booking.path("car"), team = backend.find("teams", booking.path("team_id").asText());
        return String.join("\r\n", "BEGIN:VEVENT",
                "UID:booking-" + booking.path("id").asText(),
                "DTSTAMP:" + ics.format(Instant.now()),
                "DTSTART:" + ics.format(time(booking.path("from").asText())), "DTEND:" + ics.format(time(booking.path("until").asText())),
                "SUMMARY:" + car.path("label").asText() + " (" + car.path("license").asText() + ")",
                "DESCRIPTION:" + (team != null ? team.path("name").asText() : ""),
                "END:VEVENT", "");
    }

    private static Instant time(String iso) {
        return OffsetDateTime.parse(iso.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant();
    }

    private static boolean sameTime(String a, String b) {
        return time(a).truncatedTo(ChronoUnit.MINUTES).equals(time(b).truncatedTo(ChronoUnit.MINUTES));
    }
}
