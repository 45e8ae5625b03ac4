// Replacement backend: the tracking library's /v3 REST API, as com.dorribex.lib.api calls it, with state in memory.
package backend;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.*;

import static backend.Backend.*;

/**
 * Replies are {"msg", "data"}; errors are {"msg", "error": {"ErrorCode"}} with 400, or 401 for a
 * missing or unknown sdk token (the library then asks for a new one and retries) or publish key.
 * The devices publish their locations over AWS IoT (the in-process broker of the stand-in) on the
 * topic "locations": they are kept per user, passed on to users/<id>/locations, and make a trip's
 * route; trip events go out on users/<id>/events.
 */
final class Tracking {

    private static final String[] USER_KEYS = {"description", "device_token", "device_uuid", "brand", "model", "os_version",
            "sdk_version", "geofence_events", "trips_events", "location_events", "nearby_events", "location_listener", "event_listener"};

    /** A trip: doc is what the library reads; times are the server's clock at each action. */
    private static final class Trip {
        final JsonObject doc = new JsonObject();
        final JsonArray events = new JsonArray();
        String app;
        Instant startedAt, endedAt;
        Double syncedDuration, syncedDistance;
    }

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> userApp = new HashMap<>();
    private final Map<String, Trip> trips = new LinkedHashMap<>();
    /** Each user's published locations, in the order they arrived. */
    private final Map<String, List<JsonObject>> locations = new HashMap<>();
    /** The publish keys of the projects served: a setting (backend.publishKeys, comma-separated). */
    private final Set<String> publishKeys = new HashSet<>(Arrays.asList(System.getProperty("backend.publishKeys", "sp-driver-app").split(",")));
    private final AWSIotMqttManager iot;

    /** Joins the IoT broker of the endpoint (a setting, backend.iotEndpoint) and takes the devices' locations. */
    Tracking(Object lock) {
        iot = new AWSIotMqttManager("backend-" + randomId(6), System.getProperty("backend.iotEndpoint", "iot-endpoint.example"));
        iot.connect(null, (status, error) -> { });
        iot.subscribeToTopic("locations", AWSIotMqttQos.QOS0, (topic, data) -> {
            JsonObject l = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!l.has("user_id") || l.get("user_id").isJsonNull()) return;
            String user = l.get("user_id").getAsString();
            synchronized (lock) {
                locations.computeIfAbsent(user, k -> new ArrayList<>()).add(l);
            }
            publish("users/" + user + "/locations", l);
        });
    }

    void stop() {
        iot.disconnect();
    }

    private void publish(String topic, JsonElement message) {
        iot.publishString(message.toString(), topic, AWSIotMqttQos.QOS0, null, null);
    }

    static JsonObject error(Fail f) {
        return obj("msg", f.getMessage(), "error", obj("ErrorCode", String.valueOf(f.code)));
    }

    private static JsonObject reply(String msg, JsonElement data) {
        JsonObject o = obj("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    JsonElement handle(Req r) {
        String path = r.path.endsWith("/") ? r.path : r.path + "/";
        boolean post = r.method.equals("POST");
        if (post && path.equals("/v3/user/token/")) {
            String key = r.need("publish_key"), token = randomId(24);
            if (!publishKeys.contains(key)) throw new Fail(401, "Invalid publish key");
            tokens.put(token, r.p("package_name") == null ? key : r.p("package_name"));
            return reply("Token generated", obj("sdk_token", token));
        }
        String app = r.auth == null ? null : tokens.get(r.auth);
        if (app == null) throw new Fail(401, "Invalid or missing token");
        if (path.equals("/v3/user/") && post) return saveUser(r, app);
        if (path.equals("/v3/user/")) return reply("User fetched", user(r.need("user_id"), app).deepCopy());
        if (post && path.equals("/v3/user/logout/")) {
            user(r.need("user_id"), app);
            tokens.remove(r.auth);
            return reply("Logged out", null);
        }
        if (post && path.equals("/v3/location/update/")) {
            JsonObject u = user(r.need("user_id"), app);
            u.addProperty("location_count", u.get("location_count").getAsLong() + (long) r.num("count"));
            return reply("Location count updated to " + u.get("location_count").getAsLong(), null);
        }
        if (post && path.equals("/v3/trips/v2/create/")) return create(r, app);
        if (post && path.equals("/v3/trips/")) return action(r, app);
        if (post && path.equals("/v3/trips/v2/sync/")) return sync(r, app);
        if (path.startsWith("/v3/trips/v2/get/")) {
            Trip t = trip(path.substring(17, path.length() - 1), app);
            JsonObject o = t.doc.deepCopy();
            o.add("events", t.events.deepCopy());
            JsonArray a = new JsonArray();
            a.add(o);
            return reply("Trip fetched", a);
        }
        if (path.startsWith("/v3/trips/v2/summary/")) return summary(trip(path.substring(21, path.length() - 1), app));
        if (path.startsWith("/v3/trips/active/v2/")) {
            String userId = path.substring(20, path.length() - 1);
            JsonArray a = new JsonArray();
            for (Trip t : trips.values())
                if (t.app.equals(app) && userId.equals(t.doc.get("user_id").getAsString())
                        && !t.doc.get("is_ended").getAsBoolean() && !t.doc.get("is_deleted").getAsBoolean()) a.add(t.doc.deepCopy());
            return reply(a.size() + " active trip(s)", a);
        }
        throw new Fail(404, "Not found: " + r.method + " " + r.path);
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private JsonObject user(String id, String app) {
        JsonObject u = users.get(id);
        if (u == null || !app.equals(userApp.get(id))) throw new Fail(400, "User not found");
        return u;
    }

    /** Registers a device as a new user (no user_id) or updates a user's settings. */
    private JsonElement saveUser(Req r, String app) {
        JsonObject body = r.json == null ? new JsonObject() : r.json, u = null;
        String msg = "User updated";
        if (body.has("user_id")) u = user(body.get("user_id").getAsString(), app);
        else {
            u = obj("user_id", randomId(12), "app_id", app, "description", "", "location_count", 0, "created_at", now());
            for (String k : new String[]{"geofence_events", "trips_events", "location_events", "nearby_events", "location_listener", "event_listener"})
                u.addProperty(k, true);
            users.put(u.get("user_id").getAsString(), u);
            userApp.put(u.get("user_id").getAsString(), app);
            msg = "User created";
        }
        for (String k : USER_KEYS) if (body.has(k) && !body.get(k).isJsonNull()) u.add(k, body.get(k));
        u.addProperty("updated_at", now());
        return reply(msg, u.deepCopy());
    }

    private Trip trip(String id, String app) {
        Trip t = trips.get(id);
        if (t == null || !t.app.equals(app)) throw new Fail(400, "Trip not found");
        return t;
    }

    private JsonElement create(Req r, String app) {
        String userId = r.need("user_id");
        user(userId, app);
        Trip t = new Trip();
        t.app = app;
        String id = randomId(12);
        JsonObject d = t.doc;
        d.addProperty("id", id);
        d.addProperty("user_id", userId);
        for (String k : new String[]{"is_started", "is_paused", "is_ended", "is_deleted"}) d.addProperty(k, false);
        d.addProperty("created_at", now());
        d.addProperty("updated_at", now());
        d.addProperty("trip_tracking_url", "http://" + r.host + "/v3/trips/v2/get/" + id + "/");
        for (String side : new String[]{"origins", "destinations"}) {
            JsonArray places = new JsonArray();
            if (r.json.has(side))
                for (JsonElement c : r.json.getAsJsonArray(side)) {
                    JsonObject point = obj("type", "Point");
                    point.add("coordinates", c);
                    JsonObject p = obj("id", randomId(12), "trip_id", id, "loc_type", side.equals("origins") ? "origin" : "destination",
                            "reached", false, "created_at", now(), "updated_at", now());
                    p.add("coordinates", point);
                    places.add(p);
                }
            d.add(side, places);
        }
        trips.put(id, t);
        JsonArray a = new JsonArray();
        a.add(d.deepCopy());
        return reply("Trip created", a);
    }

    private JsonElement action(Req r, String app) {
        String userId = r.need("user_id");
        user(userId, app);
        Trip t = trip(r.need("trip_id"), app);
        JsonObject d = t.doc;
        if (!userId.equals(d.get("user_id").getAsString())) throw new Fail(400, "Trip belongs to another user");
        boolean started = d.get("is_started").getAsBoolean(), paused = d.get("is_paused").getAsBoolean(), ended = d.get("is_ended").getAsBoolean();
        String event;
        if (r.p("start") != null) {
            if (started) throw new Fail(400, "Trip already started");
            d.addProperty("is_started", true);
            d.addProperty("trip_started_at", r.p("trip_started_at"));
            t.startedAt = Instant.now();
            event = "started";
        } else if (r.p("end") != null) {
            if (!started || ended) throw new Fail(400, ended ? "Trip already ended" : "Trip not started");
            d.addProperty("is_ended", true);
            d.addProperty("is_paused", false);
            d.addProperty("trip_ended_at", r.p("trip_ended_at"));
            t.endedAt = Instant.now();
            event = "ended";
        } else if (r.p("trip_pause") != null) {
            if (!started || paused || ended) throw new Fail(400, "Trip cannot be paused now");
            d.addProperty("is_paused", true);
            event = "paused";
        } else if (r.p("trip_resume") != null) {
            if (!paused || ended) throw new Fail(400, "Trip is not paused");
            d.addProperty("is_paused", false);
            event = "resumed";
        } else throw new Fail(400, "No trip action");
        if (r.p("description") != null) d.addProperty("description", r.p("description"));
        d.addProperty("updated_at", now());
        JsonObject e = obj("id", randomId(12), "trip_id", d.get("id"), "event_type", event, "user_id", userId,
                "user_location_id", r.p("location_id"), "created_at", now());
        t.events.add(e);
        if (users.get(userId).get("trips_events").getAsBoolean()) {
            JsonArray a = new JsonArray();
            a.add(obj("event_id", e.get("id"), "event_type", "trip_" + event, "user_id", userId, "trip_id", d.get("id"), "created_at", e.get("created_at")));
            publish("users/" + userId + "/events", obj("events", a));
        }
        return reply("Trip " + event, null);
    }

    /** An offline trip finished on the device: stored as ended, with the device's events, duration and distance. */
    private JsonElement sync(Req r, String app) {
        Trip t = new Trip();
        t.app = app;
        JsonObject d = t.doc;
        String id = r.need("trip_id");
        d.addProperty("id", id);
        d.addProperty("user_id", r.p("user_id"));
        d.addProperty("is_started", true);
        d.addProperty("is_paused", false);
        d.addProperty("is_ended", true);
        d.addProperty("is_deleted", false);
        for (String k : new String[]{"created_at", "updated_at", "trip_started_at", "trip_ended_at"}) d.addProperty(k, r.p(k));
        if (r.json.has("events")) t.events.addAll(r.json.getAsJsonArray("events"));
        t.syncedDuration = r.p("duration") == null ? null : r.num("duration");
        t.syncedDistance = r.p("distance_covered") == null ? null : r.num("distance_covered");
        trips.put(id, t);
        return reply("Trip " + id + " synced with " + t.events.size() + " event(s)", null);
    }

    /**
     * The route is the trip user's published locations recorded from the trip's start to its end (both times as
     * the device sent them, in the format of recorded_at); the distance is along it, in metres.
     */
    private JsonElement summary(Trip t) {
        JsonObject d = t.doc;
        JsonArray route = new JsonArray();
        double metres = 0;
        JsonObject last = null;
        String from = string(d, "trip_started_at"), to = string(d, "trip_ended_at");
        List<JsonObject> mine = new ArrayList<>(locations.getOrDefault(d.get("user_id").getAsString(), List.of()));
        mine.sort(Comparator.comparing(l -> l.get("recorded_at").getAsString()));
        for (JsonObject l : mine) {
            String at = l.get("recorded_at").getAsString();
            if (!l.has("latitude") || from == null || at.compareTo(from) < 0 || to != null && at.compareTo(to) > 0) continue;
            if (last != null) metres += 1000 * km(last.get("latitude").getAsDouble(), last.get("longitude").getAsDouble(),
                    l.get("latitude").getAsDouble(), l.get("longitude").getAsDouble());
            JsonObject p = obj("activity", l.get("activity"), "altitude", l.get("altitude"), "recorded_at", at);
            p.add("coordinates", point(l.get("longitude").getAsDouble(), l.get("latitude").getAsDouble()));
            route.add(p);
            last = l;
        }
        long duration = t.startedAt == null ? 0 : ((t.endedAt == null ? Instant.now() : t.endedAt).toEpochMilli() - t.startedAt.toEpochMilli()) / 1000;
        String status = d.get("is_ended").getAsBoolean() ? "ended" : d.get("is_paused").getAsBoolean() ? "paused"
                : d.get("is_started").getAsBoolean() ? "started" : "created";
        JsonObject o = obj("trip_id", d.get("id"), "user_id", d.get("user_id"), "project_id", t.app, "trip_status", status,
                "duration", t.syncedDuration != null ? t.syncedDuration.longValue() : duration,
                "distance_covered", t.syncedDistance != null ? t.syncedDistance : round2(metres));
        o.add("route", route);
        return reply("Trip summary", o);
    }
}
