package de.torralix.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * The backend stand-in's paths for discovery (POIs and their filters, organization suggestions)
 * and for free-floating teams: their cars and parkings, the user's status, reservations and the
 * remote unlock that starts a rental.
 */
final class Discovery implements Area {
    /** Minutes a reservation holds a free-floating vehicle. */
    private static final int RESERVATION_MINUTES = 15;

    @Override
    public boolean answer(Backend backend, Call call) throws IOException {
        String path = call.path;
        boolean mine = path.startsWith("graph/discovery/") || path.equals("graph/account") || path.startsWith("graph/reservations")
                || path.equals("graph/free_floating/unlock_vehicle") || path.endsWith("/suggest_for_organization")
                || ((path.equals("graph/cars") || path.equals("graph/parkings") || path.equals("graph/teams")) && freeFloatingTeam(backend, call) != null);
        if (!mine) return false;
        if (call.user == null && !path.startsWith("graph/discovery/pois")) { call.send(401, Backend.error("authorization_failed", "Not signed in")); return true; }
        if (path.equals("graph/discovery/pois/filters")) {
            ArrayNode types = Backend.JSON.createArrayNode();
            for (JsonNode poi : backend.data.with("graph").withArray("discovery_pois")) {
                String type = poi.path("vehicle_type").asText();
                if (!containsText(types, type)) types.add(type);
            }
            call.send(200, Backend.JSON.createObjectNode().set("data", Backend.JSON.createObjectNode().set("vehicle_types", types)));
        } else if (path.equals("graph/discovery/pois")) {
            pois(backend, call);
        } else if (path.equals("graph/account")) {
            userStatus(backend, call);
        } else if (path.equals("graph/reservations") && call.method.equals("POST")) {
            reserve(backend, call);
        } else if (path.startsWith("graph/reservations/") && call.method.equals("DELETE")) {
            ObjectNode reservation = backend.find("reservations", path.substring("graph/reservations/".length()));
            if (reservation == null || reservation.path("user_id").asInt() != call.user.path("id").asInt()) {
                call.send(404, Backend.error("not_found", "No such reservation"));
                return true;
            }
            backend.data.withArray("reservations").remove(indexOf(backend.data.withArray("reservations"), reservation));
            call.send(200, Backend.JSON.createObjectNode().set("data", reservation));
        } else if (path.equals("graph/free_floating/unlock_vehicle")) {
            unlock(backend, call);
        } else if (path.endsWith("/suggest_for_organization")) {
            ObjectNode suggestion = Backend.JSON.createObjectNode().put("id", backend.nextId())
                    .put("team_id", path.split("/")[1]).put("organization_id", call.json().path("organization_id").asText());
            backend.data.withArray("organization_team_suggestions").add(suggestion);
            call.send(201, suggestion);
        } else if (path.equals("graph/teams")) {
            // the user's teams, the free-floating ones with their areas
            ArrayNode found = Backend.JSON.createArrayNode();
            for (JsonNode n : backend.graphTeams(call.user))
                if (matches(call, n, "id")) found.add(n);
            list(call, found);
        } else {
            // cars and parkings of a free-floating team
            String res = path.substring("graph/".length());
            ArrayNode found = Backend.JSON.createArrayNode();
            String team = freeFloatingTeam(backend, call);
            for (JsonNode n : backend.data.with("graph").withArray("free_floating_" + res)) {
                if (!n.path("team_id").asText().equals(team) || !matches(call, n, "id") || !matches(call, n, "latest_parking_id")) continue;
                if (res.equals("cars")) {
                    ObjectNode car = n.deepCopy();
                    car.remove("device_data"); // the car's device, handed on to its bookings
                    car.put("available", availableFor(backend, call.user, n));
                    String mode = q(call, "filter[is_private]"); // the mode's cars, by their provisioning access as Graph cars (Backend.matches)
                    if (!matches(call, car, "available") || !mode.isEmpty() && !backend.matches("cars", car, "is_private", mode)) continue;
                    car.set("reservations", reservationsOf(backend, call.user, n.path("id").asText()));
                    car.set("bookings", runningBookings(backend, call.user, n.path("id").asText()));
                    if (!q(call, "filter[center_position]").isEmpty()) putDistance(car, n.path("location"), Backend.JSON.readTree(q(call, "filter[center_position]")));
                    java.time.OffsetDateTime from = Bookings.time(q(call, "filter[from]")), until = Bookings.time(q(call, "filter[until]"));
                    if (from != null && until != null && until.isAfter(from)) car.set("pricing", Bookings.pricing(car, from, until, null)); // its price for the asked range by its tariff, as its rental is priced
                    found.add(car);
                } else { // a parking, with its distance from filter[center_position] and the team's cars standing there (current_cars), available ones as filter[cars.available] asks
                    ObjectNode parking = n.deepCopy();
                    if (!q(call, "filter[center_position]").isEmpty()) putDistance(parking, n.path("center"), Backend.JSON.readTree(q(call, "filter[center_position]")));
                    ArrayNode cars = parking.putArray("current_cars");
                    String available = q(call, "filter[cars.available]");
                    for (JsonNode car : backend.data.with("graph").withArray("free_floating_cars"))
                        if (car.path("team_id").asText().equals(team) && car.path("latest_parking_id").asText().equals(n.path("id").asText())
                                && (available.isEmpty() || available.equals(String.valueOf(availableFor(backend, call.user, car)))))
                            cars.add(((ObjectNode) car).deepCopy().without("device_data"));
                    found.add(parking);
                }
            }
            list(call, found);
        }
        return true;
    }

    /** POIs of the bounding box (or all, closest first, around center_position), of a vehicle type, paged by page[size] and page[number]; each offer with its team's signup_url and its team's tariff for the POI's vehicle type. */
    private static void pois(Backend backend, Call call) throws IOException {
        JsonNode box = q(call, "filter[bounding_box]").isEmpty() ? null : Backend.JSON.readTree(q(call, "filter[bounding_box]"));
        JsonNode center = q(call, "filter[center_position]").isEmpty() ? null : Backend.JSON.readTree(q(call, "filter[center_position]"));
        String type = q(call, "filter[vehicle_type]");
        boolean organizations = q(call, "filter[allow_organization_registration]").equals("true");
        java.util.List<ObjectNode> found = new java.util.ArrayList<>();
        for (JsonNode poi : backend.data.with("graph").withArray("discovery_pois")) {
            double lat = poi.path("lat").asDouble(), lng = poi.path("lng").asDouble();
            if (box != null && (lat > box.path("ne_lat").asDouble() || lat < box.path("sw_lat").asDouble()
                    || lng > box.path("ne_lng").asDouble() || lng < box.path("sw_lng").asDouble())) continue;
            if (!type.isEmpty() && !type.equals(poi.path("vehicle_type").asText()) || !matches(call, poi, "id")) continue;
            boolean offersOrganization = false;
            for (JsonNode offer : poi.path("offers")) offersOrganization |= offer.path("allow_organization_registration").asBoolean();
            if (organizations && !offersOrganization) continue;
            ObjectNode copy = poi.deepCopy();
            for (JsonNode offer : copy.path("offers")) { // an offer signs up on its team's page, and has the tariff of its team's car of the POI's vehicle type
                ObjectNode team = backend.find("public_teams", offer.path("team_id").asText());
                if (team != null && team.has("signup_url")) ((ObjectNode) offer).set("signup_url", team.get("signup_url"));
                for (JsonNode car : backend.data.with("graph").withArray("free_floating_cars").deepCopy().addAll(backend.data.withArray("cars")))
                    if (!offer.has("tariff") && car.has("tariff") && car.path("team_id").asText().equals(offer.path("team_id").asText())
                            && car.path("vehicle_type").equals(poi.path("vehicle_type"))) ((ObjectNode) offer).set("tariff", car.get("tariff"));
            }
            if (center != null) putDistance(copy, poi, center);
            found.add(copy);
        }
        if (center != null) found.sort(java.util.Comparator.comparingLong(p -> p.path("distance").path("raw_value").asLong()));
        String size = q(call, "page[size]"), number = q(call, "page[number]");
        ArrayNode page = Backend.JSON.createArrayNode();
        int skip = size.isEmpty() || number.isEmpty() ? 0 : (Integer.parseInt(number) - 1) * Integer.parseInt(size);
        for (ObjectNode poi : found) if (skip-- <= 0 && (size.isEmpty() || page.size() < Integer.parseInt(size))) page.add(poi);
        ObjectNode out = Backend.JSON.createObjectNode();
        out.set("data", page);
        out.putObject("meta").putObject("stats").putObject("total").put("count", found.size());
        call.send(200, out);
    }

    /** Puts the distance {raw_value, formatted} from center to the position at (its lat and lng). */
    static void putDistance(ObjectNode n, JsonNode at, JsonNode center) {
        double lat = at.path("lat").asDouble(), lng = at.path("lng").asDouble();
        long metres = Math.round(Math.hypot((lat - center.path("lat").asDouble()) * 111320,
                (lng - center.path("lng").asDouble()) * 111320 * Math.cos(Math.toRadians(lat))));
        n.putObject("distance").put("raw_value", metres).put("formatted", metres >= 1000 ? (metres / 100) / 10.0 + " km" : metres + " m");
    }

    /** The user's reservations and running bookings in the team of the filter. */
    private static void userStatus(Backend backend, Call call) throws IOException {
        String team = q(call, "filter[reservations.team_id]");
        ArrayNode reservations = Backend.JSON.createArrayNode(), bookings = Backend.JSON.createArrayNode();
        for (JsonNode r : reservationsOf(backend, call.user, null))
            if (team.isEmpty() || r.path("team_id").asText().equals(team)) reservations.add(r);
        for (JsonNode b : runningBookings(backend, call.user, null))
            if (team.isEmpty() || b.path("team_id").asText().equals(team)) bookings.add(b);
        ObjectNode status = Backend.JSON.createObjectNode().put("id", call.user.path("id").asText());
        status.set("reservations", reservations);
        status.set("bookings", bookings);
        call.send(200, Backend.JSON.createObjectNode().set("data", status));
    }

    /** Reserves an available free-floating car of the selected team for the user. */
    private static void reserve(Backend backend, Call call) throws IOException {
        String carId = q(call, "reservation[car_id]");
        ObjectNode car = freeFloatingCar(backend, carId);
        if (!q(call, "reservation[terms_acceptance]").equals("true")) {
            call.send(422, validation("terms_acceptance", "must_be_accepted"));
        } else if (car == null || !availableFor(backend, call.user, car) || !reservationsOf(backend, call.user, carId).isEmpty()) {
            call.send(422, validation("car", "not_available"));
        } else {
            Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
            ObjectNode reservation = Backend.JSON.createObjectNode().put("id", String.valueOf(backend.nextId()))
                    .put("car_id", carId).put("is_private", q(call, "reservation[is_private]").equals("true"))
                    .put("from", now.toString()).put("until", now.plus(RESERVATION_MINUTES, ChronoUnit.MINUTES).toString())
                    .put("team_id", car.path("team_id").asInt()).put("user_id", call.user.path("id").asInt());
            backend.data.withArray("reservations").add(reservation);
            call.send(201, Backend.JSON.createObjectNode().set("data", reservation));
        }
    }

    /** Starts a rental of the car: the user's reservation of it (if any) turns into a running booking with the car's device data. */
    private static void unlock(Backend backend, Call call) throws IOException {
        String carId = q(call, "car_id");
        ObjectNode car = freeFloatingCar(backend, carId);
        ArrayNode reservations = backend.data.withArray("reservations");
        ObjectNode reservation = null;
        for (JsonNode r : reservations)
            if (r.path("car_id").asText().equals(carId) && r.path("user_id").asInt() == call.user.path("id").asInt()) reservation = (ObjectNode) r;
        if (!q(call, "reservation[terms_acceptance]").equals("true")) {
            call.send(422, validation("terms_acceptance", "must_be_accepted"));
            return;
        }
        if (car == null || !availableFor(backend, call.user, car)) {
            call.send(422, validation("car", "not_available"));
            return;
        }
        if (reservation != null) reservations.remove(indexOf(reservations, reservation));
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        ObjectNode booking = Backend.JSON.createObjectNode().put("id", backend.nextId()).put("team_id", car.path("team_id").asInt())
                .put("car_id", car.path("id").asInt()).put("user_id", call.user.path("id").asInt()).put("state", "running")
                .put("is_private", q(call, "reservation[is_private]").equals("true"))
                .put("from", now).put("until", openEnd(Instant.parse(now))).put("started_at", now).put("started_at_or_from", now);
        ObjectNode bookedCar = booking.putObject("car").put("id", car.path("id").asInt()).put("license", car.path("license").asText());
        bookedCar.put("label", car.path("label").asText()).put("vehicle_type", car.path("vehicle_type").asText()).put("fuel_type", car.path("fuel_type").asText());
        String reference = call.query("reservation[customer_reference]");
        if (!reference.isEmpty()) booking.put("customer_reference", reference); // kept, as Bookings.create keeps it
        booking.set("device_data", car.has("device_data") ? car.get("device_data").deepCopy() : Backend.JSON.createObjectNode());
        ObjectNode coupon = Bookings.coupon(backend, call, q(call, "reservation[coupon_code]"), false); // kept in its pricing, as a booking's
        if (coupon != null) booking.putObject("pricing").set("coupon", coupon.deepCopy());
        ObjectNode team = backend.find("teams", car.path("team_id").asText()); // the car's team, as its team_id
        if (team != null) Bookings.putTeam(booking, team);
        backend.data.withArray("bookings").add(booking);
        backend.data.with("graph").withArray("bookings").add(booking); // the same record, so My bookings shows it and its end
        call.send(201, Backend.JSON.createObjectNode().set("data", booking));
    }

    /**
     * The end of a rental without one, as the app suggests for a range without an end (CalendarHelper.getSuitableRecommendedCarAvailableUntil):
     * two hours after its start, on the next full quarter hour.
     */
    private static String openEnd(Instant start) {
        long end = start.plus(2, ChronoUnit.HOURS).getEpochSecond(), quarter = 15 * 60;
        return Instant.ofEpochSecond((end + quarter - 1) / quarter * quarter).toString();
    }

    /** Free for this user: not held by another user's reservation or running booking. */
    private static boolean availableFor(Backend backend, JsonNode user, JsonNode car) {
        if (!car.path("available").asBoolean()) return false;
        for (String key : new String[]{"reservations", "bookings"})
            for (JsonNode r : backend.data.withArray(key))
                if (r.path("car_id").asText().equals(car.path("id").asText()) && r.path("user_id").asInt() != user.path("id").asInt()
                        && (key.equals("reservations") ? held(r) : r.path("state").asText().equals("running"))) return false;
        return true;
    }

    private static ArrayNode reservationsOf(Backend backend, JsonNode user, String carId) {
        ArrayNode out = Backend.JSON.createArrayNode();
        for (JsonNode r : backend.data.withArray("reservations"))
            if (r.path("user_id").asInt() == user.path("id").asInt() && (carId == null || r.path("car_id").asText().equals(carId)) && held(r)) out.add(r);
        return out;
    }

    /** Whether the reservation still holds its car: its until has not passed. */
    private static boolean held(JsonNode reservation) {
        java.time.OffsetDateTime until = Bookings.time(reservation.path("until").asText());
        return until == null || until.toInstant().isAfter(Instant.now());
    }

    /** Running free-floating bookings of the user, in the Graphiti shape (with their car and its location, their device's data and their cost so far). */
    private static ArrayNode runningBookings(Backend backend, JsonNode user, String carId) {
        ArrayNode out = Backend.JSON.createArrayNode();
        for (JsonNode b : backend.data.withArray("bookings")) {
            ObjectNode car = freeFloatingCar(backend, b.path("car_id").asText());
            if (car == null || !b.path("state").asText().equals("running") || b.path("user_id").asInt() != user.path("id").asInt()
                    || (carId != null && !carId.equals(car.path("id").asText()))) continue;
            ObjectNode graph = Backend.JSON.createObjectNode().put("id", b.path("id").asInt()).put("team_id", b.path("team_id").asInt())
                    .put("car_id", car.path("id").asText()).put("state", "running").put("started_at", b.path("started_at").asText());
            graph.set("car", car.deepCopy().without("device_data"));
            JsonNode coupon = b.path("pricing").path("coupon"); // its cost so far, per started minute, less its coupon
            graph.set("real_time_pricing", Bookings.pricing(car, Bookings.time(b.path("started_at").asText()), java.time.OffsetDateTime.now(), coupon.isObject() ? (ObjectNode) coupon : null, 0));
            if (b.has("device_data")) graph.set("device_data", b.get("device_data"));
            out.add(graph);
        }
        return out;
    }

    /** The id of the selected team (X-Team-Id) when that team is free-floating, else null. */
    private static String freeFloatingTeam(Backend backend, Call call) {
        String team = call.teamId();
        ObjectNode t = team == null || !backend.member(call.user, team) ? null : backend.find("teams", team);
        return t != null && t.path("sharing_schema").asText().equals("free_floating") ? team : null;
    }

    private static ObjectNode freeFloatingCar(Backend backend, String id) {
        for (JsonNode n : backend.data.with("graph").withArray("free_floating_cars"))
            if (n.path("id").asText().equals(id)) return (ObjectNode) n;
        return null;
    }

    /** Whether the record passes the call's filter[field] (absent filter: yes; a list: any of it). */
    private static boolean matches(Call call, JsonNode n, String field) {
        String wanted = q(call, "filter[" + field + "]");
        return wanted.isEmpty() || java.util.Arrays.asList(wanted.split(",")).contains(n.path(field).asText());
    }

    /** The decoded value of the query parameter key (Graphiti keys have brackets), or "". */
    private static String q(Call call, String key) {
        for (String pair : call.queryPairs()) if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        return "";
    }

    private static boolean containsText(ArrayNode array, String text) {
        for (JsonNode n : array) if (n.asText().equals(text)) return true;
        return false;
    }

    private static int indexOf(ArrayNode all, JsonNode n) {
        for (int i = 0; i < all.size(); i++) if (all.get(i) == n) return i;
        return -1;
    }

    private static void list(Call call, ArrayNode found) throws IOException {
        ObjectNode out = Backend.JSON.createObjectNode();
        out.set("data", found);
        out.putObject("meta").putObject("stats").putObject("total").put("count", found.size());
        call.send(200, out);
    }

    /** A Graphiti validation error: {"errors": {field: {"reasons": [reason]}}}. */
    private static ObjectNode validation(String field, String reason) {
        ObjectNode out = Backend.JSON.createObjectNode();
        out.putObject("errors").putObject(field).putArray("reasons").add(reason);
        return out;
    }
}
