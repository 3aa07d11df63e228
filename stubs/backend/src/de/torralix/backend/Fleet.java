package de.torralix.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's paths for the dashboards: the car search list (GET cars) of the team in X-Team-Id,
 * narrowed by vehicle categories, car features, parking, availability and usage mode (is_private, as the Graph cars' filter),
 * in the order asked for (order: availability, distance from lat/lng or cruising range); each priced for from..until (an end left out as the app defaults it)
 * and planned_distance.
 */
final class Fleet implements Area {
    @Override
    public boolean answer(Backend backend, Call call) throws IOException {
        if (call.method.equals("GET") && call.path.equals("cars")) {
            if (call.user == null) { call.send(401, Backend.error("authorization_failed", "Not signed in")); return true; }
            List<String> categories = values(call, "vehicle_category_ids[]"), features = values(call, "car_feature_ids[]");
            String parking = call.query("parking_id");
            boolean withUnavailable = call.query("include_unavailable_cars").equals("true");
            boolean onlyUnavailable = call.query("only_unavailable_cars").equals("true");
            ArrayNode cars = Backend.JSON.createArrayNode();
            java.time.OffsetDateTime[] range = Bookings.range(call); // without a range the app's default one
            java.time.OffsetDateTime from = range[0], until = range[1];
            for (JsonNode seed : backend.data.withArray("cars")) {
                JsonNode car = from == null || until == null ? seed : Bookings.forRange(backend, seed, from, until, Bookings.plannedKm(call));
                boolean available = car.path("available").asBoolean(true);
                boolean keep = backend.inTeam(call, car)
                        && (categories.isEmpty() || categories.contains(car.path("vehicle_category_id").asText()))
                        && (parking.isEmpty() || car.path("location").path("parking_id").asText().equals(parking))
                        && (onlyUnavailable ? !available : available || withUnavailable)
                        && (call.query("is_private").isEmpty() || backend.matches("cars", car, "is_private", call.query("is_private")));
                for (String feature : features) {
                    boolean has = false;
                    for (JsonNode f : car.path("car_features")) has |= f.path("id").asText().equals(feature);
                    keep &= has;
                }
                if (keep) cars.add(car);
            }
            List<JsonNode> sorted = new ArrayList<>();
            cars.forEach(sorted::add);
            if (call.query("order").equals("availability")) // free ones first, then by when they are free
                sorted.sort(java.util.Comparator.comparing((JsonNode c) -> !c.path("available").asBoolean(true))
                        .thenComparing(c -> Bookings.time(c.path("available_from").asText()), java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder())));
            else if (call.query("order").equals("distance") && !call.query("lat").isEmpty()) { // the nearest to lat/lng first
                double lat = Double.parseDouble(call.query("lat")), lng = Double.parseDouble(call.query("lng"));
                sorted.sort(java.util.Comparator.comparingDouble(c -> Math.hypot(c.path("location").path("lat").asDouble() - lat,
                        (c.path("location").path("lng").asDouble() - lng) * Math.cos(Math.toRadians(lat)))));
            } else if (call.query("order").equals("range")) // the farthest cruising range first, cars without one last
                sorted.sort(java.util.Comparator.comparingInt((JsonNode c) -> c.path("cruising_range").path("value").path("cents").asInt(-1)).reversed());
            ObjectNode out = Backend.JSON.createObjectNode().set("cars", Backend.JSON.createArrayNode().addAll(sorted));
            out.putObject("pagination").put("current_page", 1).putNull("next_page");
            call.send(200, out);
            return true;
        }
        return false;
    }

    /** A Graph car as the maps list it: for filter[from]..filter[until] free then or not and its price (with filter[planned_distance]), and its distance from filter[center_position]. */
    static JsonNode graphCar(Backend backend, Call call, JsonNode car) throws IOException {
        java.time.OffsetDateTime from = Bookings.time(call.query("filter[from]")), until = Bookings.time(call.query("filter[until]"));
        ObjectNode out = from == null || until == null ? car.deepCopy() : Bookings.forRange(backend, car, from, until, Bookings.plannedKm(call));
        if (!call.query("filter[center_position]").isEmpty()) Discovery.putDistance(out, car.path("location"), Backend.JSON.readTree(call.query("filter[center_position]")));
        return out;
    }

    /** Every value of a repeated query key (key[]=a&key[]=b). */
    static List<String> values(Call call, String key) {
        List<String> out = new ArrayList<>();
        for (String pair : call.queryPairs())
            if (pair.startsWith(key + "=")) out.add(URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8));
        return out;
    }
}
