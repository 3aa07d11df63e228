package de.torralix.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The backend stand-in's paths for creating bookings: the user's current bookings, a car's availability and
 * pricing, the booking preview, POST bookings (kept in data.bookings and, as the same record, in
 * data.graph.bookings, so GET bookings/{id} and the Graph bookings list show it), a booking's
 * availability slot, an existing booking's preview for other times, buying a discount code, and the user's pay-in sources.
 * A car's price is its seed field "hourly_rate_cents" per started hour, less a coupon's value; "km_included_per_hour"
 * km each hour are included, a finished booking's further km cost "km_rate_cents" each. A booking's coupon keeps in the
 * wallet what the booking leaves of it. The extras chosen of the car's "bookable_extras" (bookable_extra_ids: a query's
 * bookable_extra_ids[], a body's array) add their tariff to the price, each a line of its own, and a booking keeps them as booked_extras.
 */
final class Bookings implements Area {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    /** States of bookings that no longer hold their car. */
    private static final List<String> OVER = List.of("cancelled", "finished", "expired");

    @Override
    public boolean answer(Backend backend, Call call) throws IOException {
        String[] p = call.path.split("/");
        boolean get = call.method.equals("GET"), post = call.method.equals("POST");
        boolean carAvailability = get && p.length == 3 && p[0].equals("cars") && p[2].equals("availability");
        boolean carPricing = get && p.length == 3 && p[0].equals("cars") && p[2].equals("pricing");
        boolean bookingAvailability = get && p.length == 3 && p[0].equals("bookings") && p[2].equals("availability");
        boolean list = get && call.path.equals("bookings");
        boolean preview = post && call.path.equals("bookings/preview");
        boolean bookingPreview = get && p.length == 3 && p[0].equals("bookings") && p[2].equals("preview");
        boolean create = post && call.path.equals("bookings");
        boolean buy = post && p.length == 3 && p[0].equals("buyable_coupons") && p[2].equals("buy");
        boolean payinSources = get && call.path.equals("payin_sources");
        boolean carForRange = get && p.length == 2 && p[0].equals("cars");
        if (!(list || carForRange || carAvailability || carPricing || bookingAvailability || preview || bookingPreview || create || buy || payinSources)) return false;
        if (call.user == null) {
            call.send(401, Backend.error("authorization_failed", "Not signed in"));
            return true;
        }
        if (list) list(backend, call);
        else if (carForRange) carForRange(backend, call, p[1]);
        else if (carAvailability) carAvailability(backend, call, p[1]);
        else if (carPricing) carPricing(backend, call, p[1]);
        else if (bookingAvailability) bookingAvailability(backend, call, p[1]);
        else if (preview) preview(backend, call);
        else if (bookingPreview) bookingPreview(backend, call, p[1]);
        else if (create) create(backend, call);
        else if (buy) buy(backend, call, p[1]);
        else payinSources(backend, call);
        return true;
    }

    /** The user's bookings that are not over, of the selected team, by start; ten a page. */
    private void list(Backend backend, Call call) throws IOException {
        List<ObjectNode> mine = new ArrayList<>();
        for (JsonNode b : backend.data.withArray("bookings"))
            if (b.path("user_id").asText().equals(call.user.path("id").asText()) && !OVER.contains(b.path("state").asText())
                    && backend.inTeam(call, b)) mine.add((ObjectNode) b);
        mine.sort(java.util.Comparator.comparing(b -> time(b.path("from").asText()), java.util.Comparator.nullsLast(java.util.Comparator.naturalOrder())));
        int page = param(call, "page").isEmpty() ? 1 : Integer.parseInt(param(call, "page"));
        ArrayNode bookings = Backend.JSON.createArrayNode();
        for (int i = (page - 1) * 10; i < mine.size() && i < page * 10; i++) bookings.add(mine.get(i));
        ObjectNode out = Backend.JSON.createObjectNode().set("bookings", bookings);
        ObjectNode pagination = out.putObject("pagination").put("current_page", page);
        if (mine.size() > page * 10) pagination.put("next_page", page + 1);
        call.send(200, out);
    }

    /**
     * The car for a time range (an end left out as the app defaults it, range): whether it is free then and its price for the range; a booked car
     * only when unavailable cars are asked for.
     */
    private void carForRange(Backend backend, Call call, String carId) throws IOException {
        ObjectNode car = car(backend, carId);
        OffsetDateTime[] range = range(call);
        OffsetDateTime from = range[0], until = range[1];
        if (car == null || from == null || until == null || !until.isAfter(from)) {
            call.send(car == null ? 404 : 422, Backend.error(car == null ? "not_found" : "invalid_time_range",
                    car == null ? "No such car" : "Choose when the booking starts and ends"));
            return;
        }
        long plannedKm = plannedKm(call);
        ObjectNode out = forRange(backend, car, from, until, plannedKm);
        out.set("pricing", pricing(car, from, until, null, plannedKm, extras(car, Fleet.values(call, "bookable_extra_ids[]")))); // with the chosen extras
        if (!out.path("available").asBoolean() && !param(call, "include_unavailable_cars").equals("true")) {
            call.send(422, Backend.error("car_not_available", "The vehicle is already booked at this time"));
            return;
        }
        call.send(200, out);
    }

    /**
     * A copy of the car (a team or Graph car) for a time range: free then or not (a car marked unavailable never), available_from the range's start or else
     * the end of the last booking overlapping it, and its price for the range with the planned km (plannedKm).
     */
    static ObjectNode forRange(Backend backend, JsonNode car, OffsetDateTime from, OffsetDateTime until, long plannedKm) {
        OffsetDateTime free = from;
        for (ObjectNode b : activeBookings(backend, car.path("id").asText(), null))
            if (time(b.path("from").asText()).isBefore(until) && time(b.path("until").asText()).isAfter(free)) free = time(b.path("until").asText());
        ObjectNode out = ((ObjectNode) car.deepCopy()).put("available", car.path("available").asBoolean(true) && free.equals(from)).put("available_from", ISO.format(free));
        out.set("pricing", pricing(car(backend, car.path("id").asText()), from, until, null, plannedKm));
        return out;
    }

    /**
     * The request's from and until, an end left out as the app's requests default it while the user has picked no range (the dashboards'
     * from now until CalendarHelper.getSuitableRecommendedCarAvailableUntil): from this minute, until two hours on rounded up to the next quarter hour.
     */
    static OffsetDateTime[] range(Call call) {
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(java.time.temporal.ChronoUnit.MINUTES);
        return new OffsetDateTime[]{param(call, "from").isEmpty() ? now : time(param(call, "from")),
                param(call, "until").isEmpty() ? now.plusMinutes(135 - now.getMinute() % 15) : time(param(call, "until"))};
    }

    /** The km the user plans to drive (planned_distance of the query, of a Graph query's filter or of the body), priced as driven km; -1 without a distance above 0. */
    static long plannedKm(Call call) throws IOException {
        String query = call.query("planned_distance").isEmpty() ? call.query("filter[planned_distance]") : call.query("planned_distance");
        double km = query.isEmpty() ? call.json().path("planned_distance").asDouble(0) : com.fasterxml.jackson.databind.node.TextNode.valueOf(query).asDouble(0);
        return km > 0 ? (long) Math.ceil(km) : -1;
    }

    /** Free and booked slots of the car from now on, the last one open-ended. */
    private void carAvailability(Backend backend, Call call, String carId) throws IOException {
        if (car(backend, carId) == null) { call.send(404, Backend.error("not_found", "No such car")); return; }
        ArrayNode slots = Backend.JSON.createArrayNode();
        OffsetDateTime free = OffsetDateTime.now(ZoneOffset.UTC).withNano(0);
        for (ObjectNode b : activeBookings(backend, carId, null)) {
            OffsetDateTime from = time(b.path("from").asText()), until = time(b.path("until").asText());
            if (!until.isAfter(free)) continue;
            if (from.isAfter(free)) slots.add(slot(free, from, true));
            slots.add(slot(from.isAfter(free) ? from : free, until, false));
            free = until;
        }
        slots.add(slot(free, null, true));
        call.send(200, Backend.JSON.createObjectNode().set("availability_slots", slots));
    }

    /**
     * The free slot the booking lies in: from the end of the car's previous booking (else now, or
     * the start of a begun booking) to the start of its next one.
     */
    private void bookingAvailability(Backend backend, Call call, String bookingId) throws IOException {
        ObjectNode booking = backend.find("bookings", bookingId);
        if (booking == null) { call.send(404, Backend.error("not_found", "No such booking")); return; }
        OffsetDateTime from = time(booking.path("from").asText()), until = time(booking.path("until").asText());
        OffsetDateTime slotFrom = null, slotUntil = null;
        for (ObjectNode b : activeBookings(backend, carId(booking), bookingId)) {
            OffsetDateTime bFrom = time(b.path("from").asText()), bUntil = time(b.path("until").asText());
            if (!bUntil.isAfter(from) && (slotFrom == null || bUntil.isAfter(slotFrom))) slotFrom = bUntil;
            if (!bFrom.isBefore(until) && (slotUntil == null || bFrom.isBefore(slotUntil))) slotUntil = bFrom;
        }
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC).withNano(0);
        call.send(200, slot(slotFrom != null ? slotFrom : from.isAfter(now) ? now : from, slotUntil, true));
    }

    private void carPricing(Backend backend, Call call, String carId) throws IOException {
        ObjectNode car = car(backend, carId);
        if (car == null) { call.send(404, Backend.error("not_found", "No such car")); return; }
        OffsetDateTime from = time(param(call, "from")), until = time(param(call, "until"));
        if (from == null || until == null || !until.isAfter(from)) {
            call.send(422, Backend.error("invalid_time_range", "Choose when the booking starts and ends"));
            return;
        }
        ObjectNode coupon = coupon(backend, call, param(call, "coupon_code"), param(call, "auto_apply_coupon").equals("true"));
        if (coupon == null && !param(call, "coupon_code").isBlank()) {
            call.send(422, unknownCoupon(param(call, "coupon_code")));
            return;
        }
        call.send(200, Backend.JSON.createObjectNode().set("pricing", pricing(car, from, until, coupon, plannedKm(call), extras(car, Fleet.values(call, "bookable_extra_ids[]")))));
    }

    /**
     * The preview needs the time range; without one it answers 422 and says whether the team asks
     * for a customer reference, which the confirmation screen reads from that answer.
     */
    private void preview(Backend backend, Call call) throws IOException {
        JsonNode in = call.json();
        ObjectNode car = car(backend, in.path("car_id").asText());
        if (car == null) { call.send(404, Backend.error("not_found", "No such car")); return; }
        OffsetDateTime from = time(in.path("from").asText()), until = time(in.path("until").asText());
        ObjectNode team = team(backend, call, car);
        boolean reference = team != null && team.path("features").path("customer_reference").asBoolean(false);
        if (from == null || until == null || !until.isAfter(from)) {
            ObjectNode error = Backend.error("invalid_time_range", "Choose when the booking starts and ends");
            call.send(422, error.put("requires_customer_reference", reference));
            return;
        }
        ObjectNode out = Backend.JSON.createObjectNode().put("from", ISO.format(from)).put("until", ISO.format(until))
                .put("is_private", in.path("is_private").asBoolean()).put("requires_customer_reference", reference);
        out.set("pricing", pricing(car, from, until, coupon(backend, call, in.path("coupon_code").asText(""), false), plannedKm(call), extras(car, extraIds(in))));
        call.send(200, out);
    }

    /** The booking priced for other times (from, until) with what its coupon has left for it, as POST bookings/preview prices a new one; the booking stays as it is. */
    private void bookingPreview(Backend backend, Call call, String bookingId) throws IOException {
        ObjectNode booking = backend.find("bookings", bookingId);
        if (booking == null || booking.has("user_id") && !booking.path("user_id").asText().equals(call.user.path("id").asText())) {
            call.send(404, Backend.error("not_found", "No such booking"));
            return;
        }
        ObjectNode car = car(backend, carId(booking));
        if (car == null) { call.send(404, Backend.error("not_found", "No such car")); return; }
        OffsetDateTime from = time(param(call, "from")), until = time(param(call, "until"));
        if (from == null || until == null || !until.isAfter(from)) {
            call.send(422, Backend.error("invalid_time_range", "Choose when the booking starts and ends"));
            return;
        }
        ObjectNode out = booking.deepCopy().put("from", ISO.format(from)).put("until", ISO.format(until));
        out.set("pricing", pricing(car, from, until, bookingCoupon(backend, call, booking), booking.path("planned_km").asLong(-1), booking.path("booked_extras")));
        call.send(200, out);
    }

    private void create(Backend backend, Call call) throws IOException {
        JsonNode in = call.json();
        String carId = in.path("car_id").asText();
        ObjectNode car = car(backend, carId);
        if (car == null) { call.send(404, Backend.error("not_found", "No such car")); return; }
        OffsetDateTime from = time(in.path("from").asText()), until = time(in.path("until").asText());
        if (from == null || until == null || !until.isAfter(from)) {
            call.send(422, Backend.error("invalid_time_range", "Choose when the booking starts and ends"));
            return;
        }
        if (car.path("requires_terms_acceptance").asBoolean() && !in.path("terms_acceptance").asBoolean()) {
            call.send(422, Backend.error("terms_not_accepted", "Please accept the terms and conditions"));
            return;
        }
        ObjectNode takeover = in.hasNonNull("takeover_booking_id") ? backend.find("bookings", in.path("takeover_booking_id").asText()) : null; // the user's running booking of the car this one replaces
        if (in.hasNonNull("takeover_booking_id") && (takeover == null || !takeover.path("user_id").asText().equals(call.user.path("id").asText())
                || !carId(takeover).equals(carId) || !takeover.path("state").asText().equals("running"))) {
            call.send(422, Backend.error("takeover_not_possible", "This booking can't be taken over"));
            return;
        }
        if (taken(backend, carId, takeover == null ? null : takeover.path("id").asText(), from, until)) {
            call.send(422, Backend.error("car_not_available", "The vehicle is already booked at this time"));
            return;
        }
        boolean isPrivate = in.path("is_private").asBoolean();
        ObjectNode source = null;
        if (in.hasNonNull("payin_source_id")) {
            source = payinSource(backend, call, in.path("payin_source_id").asText());
            if (source == null || !source.path("availability").asText().equals("available")) {
                call.send(422, Backend.error("payin_source_not_available", "This payment method can't be used"));
                return;
            }
        } else if (isPrivate && car.has("hourly_rate_cents")) {
            call.send(422, Backend.error("has_not_driver_payment_data", "Please add a payment method"));
            return;
        }
        String code = in.path("coupon_code").asText("");
        ObjectNode coupon = coupon(backend, call, code, false);
        if (coupon == null && !code.isBlank()) { call.send(422, unknownCoupon(code)); return; }

        ObjectNode team = team(backend, call, car);
        ObjectNode booking = Backend.JSON.createObjectNode().put("id", backend.nextId())
                .put("user_id", call.user.path("id").asInt()).put("state", "not_yet_started")
                .put("from", ISO.format(from)).put("until", ISO.format(until)).put("started_at_or_from", ISO.format(from))
                .put("startable_at", ISO.format(from.minusMinutes(15))).put("latest_startable_at", ISO.format(until))
                .put("is_private", isPrivate).put("can_book_again", true);
        if (team != null) putTeam(booking.put("team_id", team.path("id").asInt()), team);
        ObjectNode bookedCar = booking.putObject("car").put("id", car.path("id").asInt());
        for (String field : new String[]{"label", "license", "image", "location", "car_model", "car_features", "vehicle_type", "fuel_type",
                "private_bookings_allowed", "commercial_bookings_allowed", "legal_documents", "insurances", "minimum_age_insurance_requirement"})
            if (car.has(field)) bookedCar.set(field, car.get(field));
        if (car.has("device_data")) booking.set("device_data", car.get("device_data").deepCopy()); // the car's device, as Discovery's unlock
        booking.set("booked_extras", extras(car, extraIds(in)));
        long plannedKm = plannedKm(call);
        if (plannedKm > 0) booking.put("planned_km", plannedKm); // kept for the booking's preview and time change (BookingActions update)
        booking.set("pricing", pricing(car, from, until, coupon, plannedKm, booking.get("booked_extras")));
        redeem(backend, call, booking);
        if (source != null) booking.put("payin_source_id", source.path("id").asInt());
        if (in.hasNonNull("customer_reference")) booking.put("customer_reference", in.path("customer_reference").asText());
        if (in.hasNonNull("cost_center_id") && team != null)
            for (JsonNode c : team.path("cost_centers"))
                if (c.path("id").asText().equals(in.path("cost_center_id").asText())) booking.set("cost_center", c);
        if (takeover != null) { // the ride goes on in the new booking from its start, and the one taken over ends then
            booking.put("state", "running").put("started_at", ISO.format(from));
            takeover.put("state", "finished").put("ended_at", ISO.format(from)); // priced up to then, as an ended booking
            takeover.set("pricing", pricing(car, time(takeover.path("started_at_or_from").asText(takeover.path("from").asText())), from,
                    bookingCoupon(backend, call, takeover), 0, takeover.path("booked_extras")));
        }
        backend.data.withArray("bookings").add(booking);
        backend.data.with("graph").withArray("bookings").add(booking);
        call.send(201, booking);
    }

    /** Buys a discount code: it goes into the user's coupons, valid for the offer's validity period from now; the purchase (price, pay-in source charged) is kept in data.coupon_purchases. */
    private void buy(Backend backend, Call call, String buyableId) throws IOException {
        JsonNode in = call.json();
        ObjectNode offer = backend.find("buyable_coupons", buyableId);
        if (offer == null) { call.send(404, Backend.error("not_found", "No such discount code")); return; }
        if (!in.path("terms_acceptance").asBoolean()) {
            call.send(422, Backend.error("terms_not_accepted", "Please accept the terms of use"));
            return;
        }
        ObjectNode source = payinSource(backend, call, in.path("payin_source_id").asText());
        if (source == null || !source.path("availability").asText().equals("available")) {
            call.send(422, Backend.error("payin_source_not_available", "This payment method can't be used"));
            return;
        }
        int id = backend.nextId();
        ObjectNode coupon = Backend.JSON.createObjectNode().put("id", id).put("code", "BOUGHT" + id)
                .put("label", offer.path("label").asText()).put("user_id", call.user.path("id").asInt());
        if (offer.has("description")) coupon.set("description", offer.get("description"));
        coupon.set("value", offer.get("value"));
        if (offer.has("validity_period"))
            coupon.put("valid_until", ISO.format(OffsetDateTime.now(ZoneOffset.UTC).plus(java.time.Period.parse(offer.path("validity_period").path("raw_value").asText()))));
        backend.data.withArray("coupons").add(coupon);
        backend.data.withArray("coupon_purchases").addObject().put("user_id", call.user.path("id").asInt()).put("buyable_coupon_id", offer.path("id").asInt())
                .put("coupon_id", id).put("payin_source_id", source.path("id").asInt()).set("total_to_pay", offer.get("total_to_pay"));
        call.send(201, coupon);
    }

    /** The user's pay-in sources; unavailable ones only when asked for. */
    private void payinSources(Backend backend, Call call) throws IOException {
        boolean all = param(call, "include_unavailable").equals("true");
        ArrayNode out = Backend.JSON.createArrayNode();
        for (JsonNode s : backend.data.withArray("payin_sources"))
            if (s.path("user_id").asText().equals(call.user.path("id").asText())
                    && (all || s.path("availability").asText().equals("available"))) out.add(s);
        call.send(200, Backend.JSON.createObjectNode().<ObjectNode>set("payin_sources", out)
                .set("pagination", Backend.JSON.createObjectNode().put("current_page", 1)));
    }

    /** A car by id: a team car, a Graph car or a free-floating one. */
    static ObjectNode car(Backend backend, String id) {
        ObjectNode car = backend.find("cars", id);
        if (car != null) return car;
        for (String key : new String[]{"cars", "free_floating_cars"})
            for (JsonNode c : backend.data.with("graph").withArray(key))
                if (c.path("id").asText().equals(id)) return (ObjectNode) c;
        return null;
    }

    /** The car's bookable extras whose ids are among the chosen ones. */
    static ArrayNode extras(JsonNode car, List<String> ids) {
        ArrayNode out = Backend.JSON.createArrayNode();
        for (JsonNode extra : car.path("bookable_extras"))
            if (ids.contains(extra.path("id").asText())) out.add(extra.deepCopy());
        return out;
    }

    /** The extra ids a body chose (bookable_extra_ids). */
    private static List<String> extraIds(JsonNode in) {
        List<String> ids = new ArrayList<>();
        for (JsonNode id : in.path("bookable_extra_ids")) ids.add(id.asText());
        return ids;
    }

    /** The team of the request (X-Team-Id), else the car's. */
    private static ObjectNode team(Backend backend, Call call, ObjectNode car) {
        String id = call.teamId();
        if (id == null) id = car.path("team_id").asText();
        return backend.find("teams", id);
    }

    private static ObjectNode payinSource(Backend backend, Call call, String id) {
        ObjectNode source = backend.find("payin_sources", id);
        return source != null && source.path("user_id").asText().equals(call.user.path("id").asText()) ? source : null;
    }

    /**
     * The user's coupon (wallet "coupons", or Graph coupons) with this code in any case, or with an
     * empty code the first auto-applied one when asked; else null.
     */
    static ObjectNode coupon(Backend backend, Call call, String code, boolean autoApply) {
        List<JsonNode> all = new ArrayList<>();
        backend.data.withArray("coupons").forEach(all::add);
        backend.data.with("graph").withArray("coupons").forEach(all::add);
        for (JsonNode c : all)
            if ((!c.has("user_id") || c.path("user_id").asText().equals(call.user.path("id").asText()))
                    && (code.isBlank() ? autoApply && c.path("auto_apply").asBoolean() : c.path("code").asText().equalsIgnoreCase(code.trim())))
                return (ObjectNode) c;
        return null;
    }

    /** The booking's wallet coupon as a new price of the booking may use it: its rest and what the booking took of it; null without one. */
    static ObjectNode bookingCoupon(Backend backend, Call call, JsonNode booking) {
        JsonNode used = booking.path("pricing").path("coupon");
        ObjectNode coupon = coupon(backend, call, used.path("code").asText(), false);
        if (coupon == null) return null;
        long taken = booking.path("pricing").has("total_to_pay") ? used.path("value").path("cents").asLong() : 0; // an unpriced rental's coupon is only noted
        return coupon.deepCopy().set("value", money(coupon.path("value").path("cents").asLong() + taken));
    }

    /** Keeps in the wallet coupon (its value, which the coupons screen shows) what the booking's pricing leaves of it. */
    static void redeem(Backend backend, Call call, JsonNode booking) {
        JsonNode rest = booking.path("pricing").path("coupon").path("leftover_value");
        ObjectNode coupon = coupon(backend, call, booking.path("pricing").path("coupon").path("code").asText(), false);
        if (coupon == null || rest.isMissingNode()) return;
        coupon.set("value", rest.deepCopy());
        if (coupon.has("leftover_value")) coupon.set("leftover_value", rest.deepCopy());
    }

    private static ObjectNode unknownCoupon(String code) {
        return Backend.error("coupon_not_found", "The coupon code " + code.trim() + " is unknown");
    }

    /** The booking's team as the booking answers carry it: its id, name and sharing schema. */
    static void putTeam(ObjectNode booking, ObjectNode team) {
        booking.putObject("team").put("id", team.path("id").asInt()).put("name", team.path("name").asText())
                .put("sharing_schema", team.path("sharing_schema").asText());
    }

    /** The id of the booking's car: its car's, else its car_id. */
    static String carId(JsonNode booking) {
        return booking.path("car").path("id").asText(booking.path("car_id").asText());
    }

    /** Whether a booking of the car (one may be left out) holds it at some time from..until. */
    static boolean taken(Backend backend, String carId, String except, OffsetDateTime from, OffsetDateTime until) {
        for (ObjectNode b : activeBookings(backend, carId, except))
            if (time(b.path("from").asText()).isBefore(until) && time(b.path("until").asText()).isAfter(from)) return true;
        return false;
    }

    /** Bookings of the car that still hold it, by start; one may be left out. */
    static List<ObjectNode> activeBookings(Backend backend, String carId, String except) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode b : backend.data.withArray("bookings"))
            if (carId(b).equals(carId) && !OVER.contains(b.path("state").asText())
                    && !b.path("id").asText().equals(except) && time(b.path("from").asText()) != null) out.add((ObjectNode) b);
        out.sort((a, b) -> time(a.path("from").asText()).compareTo(time(b.path("from").asText())));
        return out;
    }

    static ObjectNode pricing(ObjectNode car, OffsetDateTime from, OffsetDateTime until, ObjectNode coupon) {
        return pricing(car, from, until, coupon, -1);
    }

    /**
     * The price for the time range: its tariff's base fee, its started hours (a free-floating car's started minutes) with their included km and their total,
     * the per-km price, and with the driven km of a finished booking or a running one so far, or the planned km of an expected price (else -1; it pays at least its first unit)
     * the km beyond the included ones; less the coupon, whose copy says what it gave (value) and what it has left (leftover_value).
     */
    static ObjectNode pricing(ObjectNode car, OffsetDateTime from, OffsetDateTime until, ObjectNode coupon, long drivenKm) {
        return pricing(car, from, until, coupon, drivenKm, null);
    }

    /** The price as above with the chosen extras (a booking's booked_extras; may be null): each a line of its tariff, added before the coupon. */
    static ObjectNode pricing(ObjectNode car, OffsetDateTime from, OffsetDateTime until, ObjectNode coupon, long drivenKm, JsonNode extras) {
        JsonNode slot = car.path("tariff").path("tariff_slots").path(0); // without an hourly rate: a free-floating car's per-minute tariff
        boolean perMinute = !car.has("hourly_rate_cents") && slot.has("to_pay_per_unit");
        long units = perMinute ? (Duration.between(from, until).toSeconds() + 59) / 60 : (Duration.between(from, until).toMinutes() + 59) / 60; // started minutes or hours
        if (drivenKm >= 0) units = Math.max(1, units);
        long rate = perMinute ? slot.path("to_pay_per_unit").path("cents").asLong() : car.path("hourly_rate_cents").asLong(0), perKm = car.path("km_rate_cents").asLong(0);
        long included = units * car.path("km_included_per_hour").asLong(0), kmToCharge = Math.max(0, drivenKm - included);
        long base = car.path("tariff").path("base_fee").path("cents").asLong(0), cents = base + units * rate + kmToCharge * perKm;
        ObjectNode pricing = Backend.JSON.createObjectNode().put("from", ISO.format(from)).put("until", ISO.format(until));
        if (base > 0) pricing.set("base_fee", money(base));
        ArrayNode details = pricing.putArray("details");
        details.addObject().put("title", perMinute ? slot.path("title").asText() : "Per hour").put("count", units)
                .put("km_included_per_unit", car.path("km_included_per_hour").asLong(0)).<ObjectNode>set("to_pay_per_unit", money(rate))
                .set("total", money(units * rate));
        if (extras != null)
            for (JsonNode extra : extras) {
                long tariff = extra.path("tariff").path("cents").asLong(0);
                cents += tariff;
                details.addObject().put("title", extra.path("name").asText()).put("count", 1).put("km_included_per_unit", 0)
                        .<ObjectNode>set("to_pay_per_unit", money(tariff)).set("total", money(tariff));
            }
        pricing.put("km", drivenKm >= 0 ? drivenKm : included).put("km_to_charge", kmToCharge);
        pricing.set("to_pay_per_km", money(perKm));
        if (drivenKm >= 0) pricing.set("km_charge", money(kmToCharge * perKm));
        if (coupon != null) {
            long value = Math.min(cents, coupon.path("value").path("cents").asLong());
            cents -= value;
            ObjectNode used = coupon.deepCopy();
            used.set("value", money(value));
            used.set("leftover_value", money(coupon.path("value").path("cents").asLong() - value));
            pricing.set("coupon", used);
        }
        pricing.set("total_to_pay", money(cents));
        return pricing;
    }

    static ObjectNode money(long cents) {
        return Backend.JSON.createObjectNode().put("cents", cents)
                .put("formatted", String.format(Locale.ROOT, "%d.%02d EUR", cents / 100, cents % 100));
    }

    private static ObjectNode slot(OffsetDateTime from, OffsetDateTime until, boolean available) {
        ObjectNode slot = Backend.JSON.createObjectNode().put("from", ISO.format(from)).put("available", available);
        if (until != null) slot.put("until", ISO.format(until));
        return slot;
    }

    /** A query parameter; unlike Call.query it keeps a "+" of a time zone offset. */
    static String param(Call call, String key) {
        String raw = call.exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&"))
                if (pair.startsWith(key + "=")) return java.net.URLDecoder.decode(pair.substring(key.length() + 1), java.nio.charset.StandardCharsets.UTF_8);
        return "";
    }

    static OffsetDateTime time(String text) {
        try {
            return text == null || text.isEmpty() ? null : OffsetDateTime.parse(text).withOffsetSameInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
