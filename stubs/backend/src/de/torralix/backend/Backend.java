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
        // a seed's Graph booking is its booking of the same id, one record, so what is done to the booking shows in the list too
        ArrayNode graphBookings = data.with("graph").withArray("bookings");
        for (int i = 0; i < graphBookings.size(); i++) {
            ObjectNode same = find("bookings", graphBookings.get(i).path("id").asText());
            if (same != null) graphBookings.set(i, same.setAll((ObjectNode) graphBookings.get(i)));
        }
        for (JsonNode b : data.withArray("bookings")) { // and My bookings lists every other booking too, with its team as a Graph booking has it
            ObjectNode team = find("teams", b.path("team_id").asText());
            if (!b.has("team") && team != null) Bookings.putTeam((ObjectNode) b, team);
            if (indexOf(graphBookings, b) < 0) graphBookings.add(b);
        }
        // a seed booking of a car with an hourly rate is priced as a booking made in the app (Bookings.pricing): an upcoming one for its range, a finished one until its end
        for (JsonNode b : data.withArray("bookings")) {
            ObjectNode car = Bookings.car(this, Bookings.carId(b));
            boolean finished = b.path("state").asText().equals("finished");
            if (car != null && car.has("hourly_rate_cents") && !b.has("pricing") && (finished || b.path("state").asText().equals("not_yet_started")))
                ((ObjectNode) b).set("pricing", Bookings.pricing(car, Bookings.time(b.path("started_at_or_from").asText(b.path("from").asText())),
                        Bookings.time(b.path(finished ? "ended_at" : "until").asText(b.path("until").asText())), null, finished ? 0 : -1));
        }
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
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String body = new String(bytes, StandardCharsets.UTF_8);
        received.add(method + " " + path + " " + body);
        ObjectNode user = userOf(ex.getRequestHeaders().getFirst("Authorization"));
        for (JsonNode b : data.withArray("bookings")) { // each booking answer carries its calendar file's address (BookingActions.calendar)
            ((ObjectNode) b).put("calendar_url", "http://" + domain() + "/calendar/bookings/" + b.path("id").asText() + ".ics");
            int open = 0; // and its drivers' log entries without kind or purpose, which the Graph filter with_incomplete_drivers_logs asks for
            for (JsonNode log : data.withArray("drivers_logs"))
                if (log.path("booking_id").asText().equals(b.path("id").asText()) && (!log.hasNonNull("kind") || log.path("purpose").asText().isBlank())) open++;
            ((ObjectNode) b).put("incomplete_drivers_log_count", open).put("with_incomplete_drivers_logs", open > 0);
        }
        locateCars();
        Call call = new Call(ex, method, path, body, bytes, user);
        if (method.equals("POST") && path.equals("token")) {
            JsonNode in = body.isEmpty() ? JSON.createObjectNode() : JSON.readTree(body);
            for (JsonNode u : data.withArray("users")) {
                if (u.path("email").asText().equalsIgnoreCase(in.path("email").asText())
                        && u.path("password").asText().equals(in.path("password").asText())) {
                    ObjectNode out = JSON.createObjectNode();
                    out.put("jwt", "token-" + u.path("id").asText());
                    out.set("current_user", publicUser(u));
                    out.set("available_teams", teamsOf(u));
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
            searchTeams(call);
        } else if (path.startsWith("calendar/")) {
            BookingActions.calendar(this, call); // fetched by the phone's download manager or a calendar app, which are not signed in
        } else if (method.equals("GET") && path.matches("damages/[^/]+/images/.+")) {
            Reports.image(this, call); // fetched by the app's image loader, which is not signed in
        } else if (path.startsWith("static_redirects/") || path.equals("web_login")) {
            Account.redirect(this, call); // opened in a browser, which is not signed in
        } else if (method.equals("POST") && path.equals("id_service/report")) {
            Account.idServiceReport(this, call); // sent by the ID service, which is not signed in
        } else if (user == null && !path.startsWith("graph/discovery/pois")) { // discovery's POIs are public
            send(ex, 401, error("authorization_failed", "Not signed in"));
        } else if (answeredByArea(call)) {
            return;
        } else if (path.equals("account")) {
            if (method.equals("PATCH")) {
                ObjectNode in = (ObjectNode) JSON.readTree(body);
                JsonNode newsletter = in.remove("request_or_keep_newsletter_subscription"); // a request, not a user field
                if (newsletter != null) user.put("newsletter_subscription_state", !newsletter.asBoolean() ? "unsubscribed"
                        : user.path("newsletter_subscription_state").asText().equals("subscribed") ? "subscribed" : "confirmation_requested");
                if (in.hasNonNull("email") && !in.get("email").asText().equals(user.path("email").asText())) user.put("confirmed", false); // a new address waits for its confirmation
                user.setAll(in);
            }
            send(ex, 200, publicUser(user));
        } else if (path.equals("devices") || path.startsWith("devices/")) {
            send(ex, method.equals("POST") ? 201 : 200, JSON.createObjectNode());
        } else if (path.equals("teams")) {
            send(ex, 200, JSON.createObjectNode().<ObjectNode>set("teams", teamsOf(user)).set("pagination", JSON.createObjectNode().put("current_page", 1)));
        } else if (path.startsWith("teams/")) {
            for (JsonNode t : teamsOf(user))
                if (path.equals("teams/" + t.path("id").asText())) { send(ex, 200, t); return; }
            send(ex, 404, error("not_found", "No such team"));
        } else if (path.startsWith("graph/")) {
            graph(call);
        } else {
            // GET x/{id} of any seed array x, in the plain shape the SDK's single-record calls read
            String[] parts = path.split("/");
            ObjectNode one = parts.length == 2 && method.equals("GET") && data.has(parts[0]) ? find(parts[0], parts[1]) : null;
            if (one != null && (!one.has("user_id") || one.path("user_id").asText().equals(user.path("id").asText()))) send(ex, 200, one);
            else send(ex, 404, error("not_found", "No such path: " + path));
        }
    }

    /**
     * Each car's location as the SDK's Location reads it (a car's location, a Graph car's location_details): a car at a parking
     * (its parking_id) has that parking's name, address, center, radius and navigational point; a free-floating car's position is
     * its last known one. Each booking's car has its car's location.
     */
    private void locateCars() {
        for (JsonNode car : data.withArray("cars")) atParking(car.path("location"));
        for (JsonNode car : data.with("graph").withArray("cars")) atParking(car.path("location_details"));
        for (JsonNode car : data.with("graph").withArray("free_floating_cars")) ((ObjectNode) car.path("location")).put("kind", "last_known");
        for (JsonNode b : data.withArray("bookings")) {
            ObjectNode car = Bookings.car(this, Bookings.carId(b));
            if (car != null && car.has("location") && b.has("car")) ((ObjectNode) b.get("car")).set("location", car.get("location").deepCopy());
        }
    }

    private void atParking(JsonNode location) {
        for (JsonNode p : data.with("graph").withArray("parkings"))
            if (location.isObject() && p.path("id").asText().equals(location.path("parking_id").asText()))
                ((ObjectNode) location).put("name", p.path("name").asText())
                        .put("address", p.path("street").asText() + " " + p.path("street_number").asText() + ", " + p.path("zipcode").asText() + " " + p.path("town").asText())
                        .put("center_lat", p.path("center").path("lat").asDouble()).put("center_lng", p.path("center").path("lng").asDouble())
                        .put("radius", p.path("radius").asDouble())
                        .put("navigational_lat", p.path("navigational_position").path("lat").asDouble())
                        .put("navigational_lng", p.path("navigational_position").path("lng").asDouble());
    }

    private boolean answeredByArea(Call call) throws IOException {
        for (Area area : AREAS)
            if (area.answer(this, call)) return true;
        return false;
    }

    /** The user's teams (data.memberships), in the order of data.teams, each enrolled in carpooling as the user's own carpool settings say. */
    ArrayNode teamsOf(JsonNode user) {
        ArrayNode teams = JSON.createArrayNode();
        boolean enrolled = false; // accepted_terms of the user's carpool_settings
        for (JsonNode s : data.withArray("carpool_settings"))
            if (s.path("user_id").asText().equals(user.path("id").asText())) enrolled = s.path("accepted_terms").asBoolean();
        for (JsonNode t : data.withArray("teams"))
            if (member(user, t.path("id").asText())) {
                ObjectNode team = t.deepCopy();
                if (team.has("features")) team.with("features").put("carpooling_enrolled", enrolled);
                teams.add(team);
            }
        return teams;
    }

    /** The user's teams as Graph records: each of teamsOf(user) with the fields of its record in data.graph.teams and free_floating_teams. */
    ArrayNode graphTeams(JsonNode user) {
        ArrayNode teams = JSON.createArrayNode();
        for (JsonNode t : teamsOf(user)) {
            ObjectNode team = t.deepCopy();
            for (String key : new String[]{"teams", "free_floating_teams"})
                for (JsonNode g : data.with("graph").withArray(key)) if (g.path("id").asText().equals(t.path("id").asText())) team.setAll((ObjectNode) g);
            teams.add(team);
        }
        return teams;
    }

    boolean member(JsonNode user, String teamId) {
        for (JsonNode m : data.withArray("memberships"))
            if (m.path("user_id").asText().equals(user.path("id").asText()) && m.path("team_id").asText().equals(teamId)) return true;
        return false;
    }

    /** Whether the record's team_id is the selected team (X-Team-Id), or with none selected any team of the user. */
    boolean inTeam(Call call, JsonNode record) {
        String team = record.path("team_id").asText();
        return member(call.user, team) && (call.teamId() == null || team.equals(call.teamId()));
    }

    /**
     * Graph resources as Api.GraphitiApi reads them: GET graph/x lists data.graph.x (for teams the user's, graphTeams; for coupons the wallet, data.coupons)
     * in {"data": [...], "meta"}, narrowed by each filter[field]=a,b on a field the records have, by filter[bounding_box]
     * to the records whose location lies in the box, for cars by filter[is_private] to those bookable in that mode, to the user's records (user_id), to the selected team's
     * (team_id of the TEAM_SCOPED resources) and for teams to the user's; GET graph/x/id gives
     * one (by id or code), parkings with their locatable_cars_count (withCarsCount), organization teams as the user sees them (forUser), sort=a,-b orders the list (a missing value last, as the largest), page[size] and
     * page[number] page it; POST adds one; DELETE removes one.
     */
    private void graph(Call call) throws IOException {
        String[] parts = call.path.split("/");
        String res = parts[1];
        ArrayNode all = res.equals("teams") ? graphTeams(call.user) : res.equals("coupons") ? data.withArray("coupons") : data.with("graph").withArray(res);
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
        for (JsonNode seed : all) {
            JsonNode n = res.equals("cars") ? Fleet.graphCar(this, call, seed) : res.equals("parkings") ? withCarsCount(call, seed)
                    : res.equals("organization_teams") ? forUser(call, seed) : seed;
            boolean keep = id == null || n.path("id").asText().equals(id) || n.path("code").asText().equals(id);
            keep &= !n.has("user_id") || n.path("user_id").asText().equals(call.user.path("id").asText());
            keep &= res.equals("teams") ? member(call.user, n.path("id").asText()) : !TEAM_SCOPED.contains(res) || inTeam(call, n);
            keep &= !res.equals("organizations") || member(call.user, n.path("team_id").asText()); // the user's organizations, by their team
            for (String pair : call.queryPairs())
                if (pair.startsWith("filter[")) {
                    String field = pair.substring(7, pair.indexOf(']'));
                    keep &= matches(res, n, field, pair.substring(pair.indexOf('=') + 1));
                }
            if (keep) found.add(n);
        }
        if (id != null && found.isEmpty()) { call.send(404, JSON.createObjectNode().set("errors", JSON.createArrayNode().add(error("not_found", "No such " + res)))); return; }
        if (call.method.equals("DELETE")) { all.remove(indexOf(all, found.get(0))); call.send(200, JSON.createObjectNode()); return; }
        List<JsonNode> sorted = new java.util.ArrayList<>();
        found.forEach(sorted::add);
        for (String key : call.query("sort").isEmpty() ? new String[0] : call.query("sort").split(",")) {
            String field = key.startsWith("-") ? key.substring(1) : key;
            java.util.Comparator<JsonNode> order = (a, b) -> compare(a.path(field), b.path(field));
            sorted.sort(key.startsWith("-") ? order.reversed() : order);
        }
        found = JSON.createArrayNode().addAll(sorted);
        ObjectNode out = JSON.createObjectNode();
        int size = Integer.parseInt(call.query("page[size]").isEmpty() ? "0" : call.query("page[size]"));
        int number = Integer.parseInt(call.query("page[number]").isEmpty() ? "1" : call.query("page[number]"));
        ArrayNode page = JSON.createArrayNode();
        for (int i = size == 0 ? 0 : (number - 1) * size; i < found.size() && (size == 0 || i < number * size); i++) page.add(found.get(i));
        out.set("data", id != null ? found.get(0) : page);
        out.putObject("meta").putObject("stats").putObject("total").put("count", found.size());
        call.send(200, out);
    }

    /** Whether the Graph record n of resource res passes filter[field]=wanted. */
    boolean matches(String res, JsonNode n, String field, String wanted) throws IOException {
        if (field.equals("bounding_box") && n.has("location")) { // the map's area, by the record's position
            JsonNode box = JSON.readTree(wanted), at = n.path("location");
            return at.path("lat").asDouble() <= box.path("ne_lat").asDouble() && at.path("lat").asDouble() >= box.path("sw_lat").asDouble()
                    && at.path("lng").asDouble() <= box.path("ne_lng").asDouble() && at.path("lng").asDouble() >= box.path("sw_lng").asDouble();
        }
        boolean keep = true;
        if (field.equals("car_feature_id")) { // every wanted feature among the car's
            for (String feature : wanted.split(",")) keep &= n.path("car_features").findValuesAsText("id").contains(feature);
        } else if (field.equals("is_private") && res.equals("cars")) { // bookable in that mode: the car's provisioning access to it (not "none"), else its allowed modes, else its team's booking modes
            String mode = wanted.equals("true") ? "private" : "commercial";
            ObjectNode team = find("teams", n.path("team_id").asText());
            JsonNode access = n.path("car_provisioning").path(mode + "_access");
            keep = access.isTextual() ? !access.asText().equals("none")
                    : n.path(mode + "_bookings_allowed").asBoolean(team != null && team.path("features").path(mode + "_bookings").asBoolean());
        } else if (n.has(field)) keep = java.util.Arrays.asList(wanted.split(",")).contains(n.path(field).asText());
        return keep;
    }

    /**
     * The parking with its locatable_cars_count: the selected team's Graph cars standing there that pass each
     * filter[cars][field], for filter[cars][from]..filter[cars][until] free then or not.
     */
    private JsonNode withCarsCount(Call call, JsonNode parking) throws IOException {
        java.time.OffsetDateTime from = Bookings.time(call.query("filter[cars][from]")), until = Bookings.time(call.query("filter[cars][until]"));
        int count = 0;
        for (JsonNode seed : data.with("graph").withArray("cars")) {
            JsonNode car = from == null || until == null ? seed : Bookings.forRange(this, seed, from, until, -1); // counted, not priced
            boolean keep = inTeam(call, car) && car.path("location_details").path("parking_id").asText().equals(parking.path("id").asText());
            for (String pair : call.queryPairs())
                if (pair.startsWith("filter[cars][")) keep &= matches("cars", car, pair.substring(13, pair.indexOf(']', 13)), pair.substring(pair.indexOf('=') + 1));
            if (keep) count++;
        }
        return ((ObjectNode) parking.deepCopy()).put("locatable_cars_count", count);
    }

    /** An organization's team as the user sees it: whether the user is a member of the team, and the sign-up page of its public team. */
    private JsonNode forUser(Call call, JsonNode organizationTeam) {
        String team = organizationTeam.path("team").path("id").asText();
        ObjectNode out = ((ObjectNode) organizationTeam.deepCopy()).put("current_user_is_team_member", member(call.user, team));
        ObjectNode open = find("public_teams", team);
        return open == null || !open.has("signup_url") ? out : out.set("current_user_signup_url", open.get("signup_url"));
    }

    /** Graph resources whose records are narrowed to the selected team. */
    private static final List<String> TEAM_SCOPED = List.of("cars", "parkings", "bookings", "penalties");

    /** Numbers by value, times by instant, a distance {raw_value, formatted} by its raw value, else text; a missing value is the largest. */
    private static int compare(JsonNode a, JsonNode b) {
        boolean noA = a.isMissingNode() || a.isNull(), noB = b.isMissingNode() || b.isNull();
        if (noA || noB) return Boolean.compare(noA, noB);
        if (a.has("raw_value") || b.has("raw_value")) return compare(a.path("raw_value"), b.path("raw_value"));
        if (a.isNumber() && b.isNumber()) return Double.compare(a.asDouble(), b.asDouble());
        try {
            return java.time.OffsetDateTime.parse(a.asText()).toInstant().compareTo(java.time.OffsetDateTime.parse(b.asText()).toInstant());
        } catch (RuntimeException e) {
            return a.asText().compareTo(b.asText());
        }
    }

    /**
     * Public teams near lat/lng (each with its parkings closest first and their distance in km, the teams by
     * their closest parking), or with a parking in the box ne_lat/ne_lng/sw_lat/sw_lng (only those parkings);
     * ten a page.
     */
    private void searchTeams(Call call) throws IOException {
        String lat = call.query("lat"), lng = call.query("lng");
        boolean near = !lat.isEmpty() && !lng.isEmpty(), box = !call.query("ne_lat").isEmpty() && !call.query("sw_lat").isEmpty();
        List<ObjectNode> teams = new java.util.ArrayList<>();
        for (JsonNode t : data.withArray("public_teams")) {
            if (!t.path("name").asText().toLowerCase().contains(call.query("q").toLowerCase())) continue;
            List<ObjectNode> parkings = new java.util.ArrayList<>();
            for (JsonNode p : t.path("parkings")) {
                double pLat = p.path("lat").asDouble(), pLng = p.path("lng").asDouble();
                if (box && (pLat > Double.parseDouble(call.query("ne_lat")) || pLat < Double.parseDouble(call.query("sw_lat"))
                        || pLng > Double.parseDouble(call.query("ne_lng")) || pLng < Double.parseDouble(call.query("sw_lng")))) continue;
                ObjectNode parking = p.deepCopy();
                if (near) parking.put("distance", Math.round(km(Double.parseDouble(lat), Double.parseDouble(lng), pLat, pLng) * 10) / 10.0);
                parkings.add(parking);
            }
            if (box && parkings.isEmpty()) continue;
            parkings.sort(java.util.Comparator.comparingDouble(p -> p.path("distance").asDouble()));
            ObjectNode team = t.deepCopy();
            team.putArray("parkings").addAll(parkings);
            teams.add(team);
        }
        if (near) teams.sort(java.util.Comparator.comparingDouble(t -> t.path("parkings").path(0).path("distance").asDouble(Double.MAX_VALUE)));
        int page = call.query("page").isEmpty() ? 1 : Integer.parseInt(call.query("page"));
        ArrayNode shown = JSON.createArrayNode();
        for (int i = (page - 1) * 10; i < teams.size() && i < page * 10; i++) shown.add(teams.get(i));
        ObjectNode pagination = JSON.createObjectNode().put("current_page", page);
        if (teams.size() > page * 10) pagination.put("next_page", page + 1);
        call.send(200, JSON.createObjectNode().<ObjectNode>set("teams", shown).set("pagination", pagination));
    }

    /** The great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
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

    /** The user as the app reads it: without the password, with the booking calendar's feed address and the customer's payment state. */
    private JsonNode publicUser(JsonNode u) {
        ObjectNode copy = u.deepCopy();
        copy.remove("password");
        copy.put("calendar_url", "http://" + domain() + "/calendar/" + u.path("id").asText() + ".ics");
        if (u.has("customer")) copy.set("customer", Account.customer(this, u));
        return copy;
    }

    static ObjectNode error(String reason, String message) {
        return JSON.createObjectNode().put("reason", reason).put("error_message", message);
    }

    /** A query value by its decoded key (OkHttp sends the brackets of page[size] as %5B %5D). */
    static String query(HttpExchange ex, String key) {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(key))
                    return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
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
