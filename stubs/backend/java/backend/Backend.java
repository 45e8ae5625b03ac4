// Replacement for the app's backend and the tracking library's backend (neither can be had): one program, state in memory.
package backend;

import com.corundumstudio.socketio.*;
import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

/**
 * Serves, on this machine: the app's REST API and the tracking library's /v3 API on one port
 * (default 18080), the app's socket.io events on another (default 18081), and the other party's
 * side (customer, admin, e-mail) as methods and as plain endpoints under /admin-stub/.
 */
public final class Backend {

    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** The server's clock; a test may set it to live an earlier day. */
    public static Clock clock = Clock.systemUTC();

    /** A registered driver: doc holds the LoginResponse fields, driver the driverID fields. */
    static final class User {
        final JsonObject doc = new JsonObject(), driver = new JsonObject();
        String password, emailCode;
        final List<JsonObject> notifications = new ArrayList<>(), cards = new ArrayList<>();
        JsonObject location;

        String id() { return doc.get("_id").getAsString(); }
        String email() { return doc.get("email").getAsString(); }
    }

    /** A customer's booking: doc holds the ActiveBooking fields. */
    static final class Booking {
        final JsonObject doc = new JsonObject();
        String driverId, proofCode;
        final Set<String> offered = new LinkedHashSet<>(), rejected = new HashSet<>();
        final JsonArray route = new JsonArray();
        Instant completedAt;

        String id() { return doc.get("_id").getAsString(); }
        int status() { return doc.get("currentStatus").getAsInt(); }
    }

    /** A failed request: HTTP code and message. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    /** One HTTP request, with query, form/JSON/multipart fields merged into fields. */
    static final class Req {
        String method, path, host, auth, utcOffset;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json;

        String p(String key) { return fields.get(key); }

        String need(String key) {
            String v = fields.get(key);
            if (v == null || v.isEmpty()) throw new Fail(400, key + " is required");
            return v;
        }

        double num(String key) {
            try { return Double.parseDouble(need(key)); }
            catch (NumberFormatException e) { throw new Fail(400, key + " must be a number"); }
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Booking> bookings = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    int nextNumericId = 1001;
    /** Versions the server publishes for the app (appVersion/getCurrentVersions). */
    int latestVersion = Integer.getInteger("backend.appVersion", 207), criticalVersion = latestVersion;

    private final AppApi app = new AppApi(this);
    private final Tracking tracking = new Tracking(this);
    private HttpServer http;
    private ExecutorService pool;
    private SocketIOServer io;

    public static void main(String[] args) {
        int rest = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.restPort", 18080);
        int socket = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("backend.socketPort", 18081);
        start(rest, socket);
        System.out.println("Backend replacement: REST and /v3 on port " + rest + ", socket.io on port " + socket);
    }

    public static Backend start(int restPort, int socketPort) {
        Backend b = new Backend();
        try {
            b.http = HttpServer.create(new InetSocketAddress(restPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException("REST port " + restPort + ": " + e.getMessage(), e);
        }
        b.pool = Executors.newFixedThreadPool(8);
        b.http.setExecutor(b.pool);
        b.http.createContext("/", b::serve);
        b.http.start();
        b.startSocket(socketPort);
        return b;
    }

    public void stop() {
        if (io != null) io.stop();
        tracking.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        String path = ex.getRequestURI().getPath();
        try {
            Req r = parse(ex);
            if (path.startsWith("/uploads/")) {
                byte[] file;
                synchronized (this) { file = uploads.get(path.substring(9)); }
                if (file == null) throw new Fail(404, "no such file");
                out = file;
                type = "application/octet-stream";
            } else {
                JsonElement body;
                synchronized (this) {
                    body = path.startsWith("/v3/") ? tracking.handle(r)
                            : path.startsWith("/admin-stub/") ? admin(r) : app.handle(r);
                }
                out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            JsonObject err = path.startsWith("/v3/") ? Tracking.error(f)
                    : obj("statusCode", f.code, "message", f.getMessage());
            out = GSON.toJson(err).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            e.printStackTrace();
            out = GSON.toJson(obj("statusCode", 500, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        r.utcOffset = ex.getRequestHeaders().getFirst("utcOffset");
        form(ex.getRequestURI().getRawQuery(), r.fields);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (ct.startsWith("multipart/form-data")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (ct.contains("x-www-form-urlencoded")) {
            form(text, r.fields);
        } else if (!text.isEmpty()) {
            JsonElement e = JsonParser.parseString(text);
            // A String body that went through a JSON converter arrives as a JSON string holding the JSON text.
            if (e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
            if (e.isJsonObject()) {
                r.json = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> m : r.json.entrySet())
                    if (m.getValue().isJsonPrimitive()) r.fields.put(m.getKey(), m.getValue().getAsString());
            }
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0) continue;
            String head = part.substring(0, i), content = part.substring(i + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
            if (!n.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (f.find()) r.files.put(n.group(1) + "/" + f.group(1), bytes);
            else r.fields.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String now() { return ISO.format(Instant.now(clock)); }

    static String randomId(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String code(int digits) {
        return String.format("%0" + digits + "d", RANDOM.nextInt((int) Math.pow(10, digits)));
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    static JsonObject point(double lng, double lat) {
        return obj("type", "Point", "coordinates", new double[]{lng, lat});
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email().equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The booking the driver is serving now (accepted and not finished), or null. */
    Booking activeBooking(User u) {
        for (Booking b : bookings.values())
            if (u.id().equals(b.driverId) && (b.status() >= 1 && b.status() <= 4 || b.status() >= 20 && b.status() <= 22)) return b;
        return null;
    }

    /** A request still waiting for this driver's answer, or null. */
    Booking pendingRequest(User u) {
        for (Booking b : bookings.values())
            if (b.status() == 0 && b.offered.contains(u.id()) && !b.rejected.contains(u.id())) return b;
        return null;
    }

    /** The BookingId shape of a request. */
    static JsonObject requestView(Booking b) {
        JsonObject d = b.doc, o = new JsonObject();
        for (String k : new String[]{"_id", "paymentMethod", "businessName", "deliveryAddress", "pickupAddress", "bookingNumericId",
                "pickupCoordinates", "deliveryCoordinates", "deliveryFee", "orderAmount"}) o.add(k, d.get(k));
        o.add("driverEarning", d.get("driversEarning"));
        o.add("billedDistance", d.getAsJsonObject("distanceBreakUp").get("billedDistance"));
        return o;
    }

    void notify(User u, String message) {
        u.notifications.add(0, obj("_id", randomId(12), "message", message, "messageHtml", "<p>" + message + "</p>",
                "createdAt", now(), "isRead", false));
    }

    // ---------------------------------------------------------------- socket.io

    private void startSocket(int port) {
        Configuration c = new Configuration();
        c.setPort(port);
        // The next test's server binds the same port while this one's closed connections wait out TIME_WAIT.
        c.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(c);
        // The driver's id is its room, so a booking request reaches every connection of that driver.
        io.addEventListener("join", Object.class, (client, data, ack) -> {
            client.joinRoom(String.valueOf(data));
            ack(ack, Map.of("room", String.valueOf(data)));
        });
        io.addEventListener("room", Object.class, (client, data, ack) -> {
            client.joinRoom("booking:" + data);
            ack(ack, Map.of("room", "booking:" + data));
        });
        io.addEventListener("getLocation", Map.class, (client, data, ack) -> {
            JsonObject o = GSON.toJsonTree(data).getAsJsonObject();
            synchronized (this) {
                User u = users.get(sessions.get(string(o, "token")));
                JsonObject at = o.has("currentLocation") ? o.getAsJsonObject("currentLocation") : null;
                if (u != null && at != null) locate(u, at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble(), o);
            }
        });
        io.addEventListener("trackDriver", Map.class, (client, data, ack) -> {
            JsonObject o = GSON.toJsonTree(data).getAsJsonObject();
            synchronized (this) {
                Booking b = bookings.get(string(o, "eventID"));
                if (b != null) b.doc.add("driverLocation", obj("latitude", o.get("latitude"), "longitude", o.get("longitude"), "at", now()));
                ack(ack, Map.of("eventID", o.get("eventID").getAsString(), "known", b != null));
            }
        });
        io.addEventListener("updateDriverLocation", Map.class, (client, data, ack) -> {
            JsonObject o = GSON.toJsonTree(data).getAsJsonObject(), d = o.getAsJsonObject("locationDetails");
            synchronized (this) {
                Booking b = bookings.get(string(d, "bookingID"));
                User u = users.get(sessions.get(string(o, "token")));
                if (b != null && u != null && u.id().equals(b.driverId))
                    for (JsonElement p : d.getAsJsonArray("routes")) {
                        double lat = p.getAsJsonObject().get("latitude").getAsDouble(), lng = p.getAsJsonObject().get("longitude").getAsDouble();
                        b.route.add(obj("latitude", lat, "longitude", lng, "at", now()));
                        locate(u, lat, lng, null);
                    }
                ack(ack, Map.of("bookingID", d.get("bookingID").getAsString(), "routePoints", b == null ? 0 : b.route.size()));
            }
        });
        io.start();
    }

    private static void ack(AckRequest ack, Object data) {
        if (ack.isAckRequested()) ack.sendAckData(data);
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    void locate(User u, double lat, double lng, JsonObject extra) {
        u.location = obj("latitude", lat, "longitude", lng, "at", now());
        if (extra != null && extra.has("battery")) u.location.add("battery", extra.get("battery"));
        u.driver.add("currentDriverLocation", point(lng, lat));
    }

    // ---------------------------------------------------------------- the other party's side

    /** The admin approves a registered driver. */
    public synchronized JsonObject approveDriver(String email) {
        User u = userByEmail(email);
        if (u == null) throw new Fail(404, "no driver with e-mail " + email);
        u.doc.addProperty("isAdminVerified", true);
        u.doc.addProperty("updatedAt", now());
        notify(u, "Your account has been approved");
        return obj("email", u.email(), "isAdminVerified", true);
    }

    /** The admin publishes the app's versions: above the app's own, latest offers an update and critical forces it. */
    public synchronized void publishAppVersion(int latest, int critical) {
        latestVersion = latest;
        criticalVersion = critical;
    }

    /** The last verification code e-mailed to an address. */
    public synchronized String emailCode(String email) {
        User u = userByEmail(email);
        if (u == null) throw new Fail(404, "no driver with e-mail " + email);
        return u.emailCode;
    }

    void sendEmailCode(User u) {
        u.emailCode = code(6);
        // The code is only printed to standard output, where a test can read it through emailCode
        // or /admin-stub/emailCode; it is not sent as an e-mail.
        System.out.println("[e-mail to " + u.email() + "] Your verification code is " + u.emailCode);
    }

    /**
     * A customer's booking request. Needs pickupLat, pickupLng, deliveryLat, deliveryLng and
     * deliveryFee; optional orderAmount, paymentMethod, bookingType, addresses, names, phones,
     * currency, notes, productList and productReferencesImages (JSON arrays), proofOfDeliveryType
     * (CODE or PHOTO) and driverEmail (offer to that driver only). It is offered to every on-duty,
     * approved driver without an active booking.
     */
    public synchronized JsonObject requestBooking(Map<String, String> params) {
        Req r = new Req();
        r.fields.putAll(params);
        double pLat = r.num("pickupLat"), pLng = r.num("pickupLng"), dLat = r.num("deliveryLat"), dLng = r.num("deliveryLng");
        double fee = r.num("deliveryFee"), order = r.p("orderAmount") == null ? 0 : r.num("orderAmount");
        String pay = r.p("paymentMethod") == null ? "CASH" : r.p("paymentMethod").toUpperCase();
        Booking b = new Booking();
        JsonObject d = b.doc;
        d.addProperty("_id", randomId(12));
        d.addProperty("bookingNumericId", nextNumericId++);
        d.addProperty("bookingType", r.p("bookingType") == null ? 0 : (int) r.num("bookingType"));
        d.addProperty("customer", randomId(12));
        for (String k : new String[]{"customerName", "customerMobile", "businessName", "businessMobile", "pickupAddress",
                "deliveryAddress", "pickupReferences", "deliveryReferences", "currency", "bookingNotes"})
            d.addProperty(k, r.p(k) == null ? "" : r.p(k));
        d.add("pickupCoordinates", point(pLng, pLat));
        d.add("deliveryCoordinates", point(dLng, dLat));
        double dist = round2(km(pLat, pLng, dLat, dLng));
        d.add("distanceBreakUp", obj("billedDistance", dist));
        d.addProperty("paymentMethod", pay);
        d.addProperty("orderAmount", order);
        d.addProperty("deliveryFee", fee);
        d.addProperty("totalAmount", round2(order + fee));
        d.addProperty("ServiceAmount", fee);
        d.addProperty("driversEarning", fee);
        d.addProperty("amountToCollect", "CASH".equals(pay) ? round2(order + fee) : 0);
        d.add("priceBreakUp", obj("extraPayment", 0, "referralDiscount", 0, "promoDiscount", 0, "perMinCharge", 0));
        d.addProperty("bookingDate", now());
        d.addProperty("currentStatus", 0);
        d.addProperty("statusText", "PENDING");
        d.add("statusUpdates", new JsonArray());
        d.add("orderUpdates", new JsonArray());
        d.add("amountLogs", new JsonArray());
        d.addProperty("requestedAmount", "0.00");
        d.add("productList", r.p("productList") == null ? new JsonArray() : JsonParser.parseString(r.p("productList")));
        d.add("productReferencesImages", r.p("productReferencesImages") == null ? new JsonArray() : JsonParser.parseString(r.p("productReferencesImages")));
        d.addProperty("possibleNotShow", false);
        if (r.p("proofOfDeliveryType") != null) {
            d.addProperty("proofOfDeliveryType", r.p("proofOfDeliveryType").toUpperCase());
            if ("CODE".equals(d.get("proofOfDeliveryType").getAsString())) b.proofCode = code(6);
        }
        List<User> to = new ArrayList<>();
        for (User u : users.values())
            if (u.doc.get("onDutyFlag").getAsBoolean() && u.doc.get("isAdminVerified").getAsBoolean() && activeBooking(u) == null
                    && (r.p("driverEmail") == null || u.email().equalsIgnoreCase(r.p("driverEmail")))) to.add(u);
        bookings.put(b.id(), b);
        JsonArray offered = new JsonArray();
        // The app's request dialog reads the request from "info" (JSON text holding pushData and deliveryFee).
        Map<String, String> push = Map.of("info", GSON.toJson(obj("pushData", requestView(b), "deliveryFee", fee)));
        for (User u : to) {
            b.offered.add(u.id());
            offered.add(u.email());
            notify(u, "New booking request #" + d.get("bookingNumericId").getAsString());
            if (io != null) io.getRoomOperations(u.id()).sendEvent("newBookingRequest", push);
        }
        JsonObject res = obj("bookingId", b.id(), "bookingNumericId", d.get("bookingNumericId"), "billedDistance", dist);
        res.add("offeredTo", offered);
        if (b.proofCode != null) res.addProperty("proofCode", b.proofCode);
        System.out.println("[customer] booking #" + d.get("bookingNumericId") + " offered to " + offered
                + (b.proofCode == null ? "" : ", delivery code " + b.proofCode));
        return res;
    }

    /** A booking as the server holds it, with its driver, offers and tracked route. */
    public synchronized JsonObject booking(String id) {
        Booking b = bookings.get(id);
        if (b == null) throw new Fail(404, "no booking " + id);
        JsonObject o = b.doc.deepCopy();
        o.addProperty("driverId", b.driverId);
        o.add("offeredTo", GSON.toJsonTree(b.offered));
        o.add("route", b.route.deepCopy());
        return o;
    }

    /** Whether one of the driver's devices has joined its room on the socket, where requests are offered. */
    public synchronized boolean listening(String email) {
        User u = userByEmail(email);
        return u != null && io != null && !io.getRoomOperations(u.id()).getClients().isEmpty();
    }

    /** Last known location of every driver that sent one, by e-mail. */
    public synchronized JsonObject driverLocations() {
        JsonObject o = new JsonObject();
        for (User u : users.values()) if (u.location != null) o.add(u.email(), u.location.deepCopy());
        return o;
    }

    /** The payment processor saves a card for a driver (cards cannot be tokenised from the app here). */
    public synchronized JsonObject giveCard(String email, String number) {
        User u = userByEmail(email);
        if (u == null) throw new Fail(404, "no driver with e-mail " + email);
        if (!number.matches("\\d{12,19}")) throw new Fail(400, "number must have 12 to 19 digits");
        String last4 = number.substring(number.length() - 4);
        // The card's token is random hex made here rather than one issued by a payment processor,
        // and no processor is contacted.
        JsonObject card = obj("_id", randomId(12), "token", randomId(8), "isDefault", u.cards.isEmpty(), "last4", last4, "description", "**** " + last4);
        u.cards.add(card);
        return card;
    }

    private JsonElement admin(Req r) {
        switch (r.path) {
            case "/admin-stub/approveDriver": return approveDriver(r.need("email"));
            case "/admin-stub/appVersion":
                publishAppVersion((int) r.num("latest"), (int) r.num("critical"));
                return obj("latestAndroidSPVersion", latestVersion, "criticalAndroidSPVersion", criticalVersion);
            case "/admin-stub/emailCode": return obj("email", r.need("email"), "code", emailCode(r.need("email")));
            case "/admin-stub/bookingRequest": return requestBooking(r.fields);
            case "/admin-stub/booking": return booking(r.need("id"));
            case "/admin-stub/driverLocations": return driverLocations();
            case "/admin-stub/card": return giveCard(r.need("email"), r.need("number"));
            default: throw new Fail(404, "unknown admin action " + r.path);
        }
    }
}
