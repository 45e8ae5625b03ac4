// Replacement backend: the app's REST API (data/network/ApiInterface.java), computed from what is sent and the state in memory.
package backend;

import com.google.gson.*;

import java.time.*;
import java.util.*;

import static backend.Backend.*;

/**
 * Status numbers and texts as the app uses them: 0 PENDING, 1 ACCEPTED, 2 ARRIVED_AT_PICKUP,
 * 3 WAY_TO_DELIVER, 4 ARRIVED_AT_DELIVERY, 5 COMPLETED, 7 CANCELLED (by the customer),
 * 8 CANCELLED_BY_DRIVER, 9 REJECTED_BY_DRIVER, 11 NOT_SHOW, 12 NOT_DELIVERED.
 */
final class AppApi {

    private static final Map<Integer, String> NEXT_TEXT = Map.of(2, "ARRIVED_AT_PICKUP", 3, "WAY_TO_DELIVER",
            4, "ARRIVED_AT_DELIVERY", 5, "COMPLETED");
    /** The platform's share of a delivery fee, charged to the work balance of drivers on the NEW accounting type. */
    private static final double COMMISSION_RATE = 0.10;
    private static final Set<String> USER_FIELDS = Set.of("name", "lastName", "email", "mobile", "countryCode");

    private final Backend s;

    AppApi(Backend s) { this.s = s; }

    JsonElement handle(Req r) {
        String route = r.method + " " + r.path;
        switch (route) {
            case "POST /user/login": return login(r);
            case "POST /driver/registerFromEmail": return register(r);
            case "GET /user/getResetPasswordToken": return resetPassword(r);
            case "POST /user/uploadFile": return upload(r);
            case "GET /appVersion/getCurrentVersions": {
                JsonArray a = new JsonArray();
                a.add(obj("latestAndroidSPVersion", s.latestVersion, "criticalAndroidSPVersion", s.criticalVersion,
                        "criticalAndroidVersion", s.criticalVersion, "updateTitleAtPopup", "Update available",
                        "updateMessageAtPopup", "Version " + s.latestVersion + " is available"));
                return ok("Versions", a);
            }
        }
        User u = auth(r);
        switch (route) {
            case "POST /user/accessTokenLogin": return accessTokenLogin(r, u);
            case "POST /user/logout":
                s.sessions.remove(r.auth.substring(r.auth.indexOf(' ') + 1));
                u.doc.addProperty("onDutyFlag", false);
                return ok("Logged out", null);
            case "POST /user/verifyEmail":
                if (u.emailCode == null || !u.emailCode.equals(r.need("emailVerificationToken")))
                    throw new Fail(400, "Invalid verification code");
                u.doc.addProperty("isEmailVerified", true);
                u.emailCode = null;
                return ok("E-mail verified", null);
            case "PUT /user/resendEmail":
                s.sendEmailCode(u);
                return ok("Verification code sent to " + u.email(), null);
            case "PUT /driver/validateOTP":
                u.driver.addProperty("validatedOTP", Boolean.parseBoolean(r.need("validated")));
                u.doc.addProperty("isPhoneVerified", Boolean.parseBoolean(r.need("validated")));
                return ok("Phone validated", null);
            case "PUT /driver/duty":
                u.doc.addProperty("onDutyFlag", Boolean.parseBoolean(r.need("onDutyFlag")));
                return ok(u.doc.get("onDutyFlag").getAsBoolean() ? "On duty" : "Off duty", obj("onDutyFlag", u.doc.get("onDutyFlag")));
            case "PUT /driver/updateWallet":
                u.driver.addProperty("wallet", r.num("amount"));
                return ok("Wallet updated", obj("wallet", u.driver.get("wallet")));
            case "PUT /user/changePassword":
                if (!u.password.equals(r.need("oldPassword"))) throw new Fail(400, "Old password is wrong");
                u.password = r.need("newPassword");
                return ok("Password changed", null);
            case "POST /customer/addQueryToAdmin":
                System.out.println("[query to admin from " + u.email() + ", booking " + r.p("bookingID") + "] " + r.need("query"));
                return ok("Query sent", null);
            case "GET /admin/getDriverBanners": return ok("Banners", obj("banners", new JsonArray()));
            case "GET /notification/getAllNotification": return notifications(r, u);
            case "PUT /notification/readNotification":
                for (JsonObject n : u.notifications) n.addProperty("isRead", true);
                return ok("Notifications read", null);
            case "PUT /driver/updateProfile": return updateProfile(r, u);
            case "PUT /driver/updatePaymentMethod":
                u.driver.addProperty("paymentMethod", r.need("paymentMethod"));
                return ok("Payment method updated", obj("paymentMethod", r.p("paymentMethod")));
            case "GET /customer/list/card": return ok("Cards", obj("cards", GSON.toJsonTree(u.cards)));
            case "PUT /paymentez/add/card":
                for (JsonObject c : u.cards) if (Boolean.parseBoolean(r.p("isDefault"))) c.addProperty("isDefault", false);
                u.cards.add(obj("_id", randomId(12), "token", r.need("token"), "isDefault", Boolean.parseBoolean(r.p("isDefault"))));
                return ok("Card added", null);
            case "GET /driver/getDriverBalances": return ok("Balances", balances(u));
            case "POST /driver/addWorkBalance": return addWorkBalance(r, u);
            case "GET /driver/getEarnings": return earnings(r, u);
            // The app reads this reply as an abstract type, so it can only take one without data; no texts are kept here.
            case "GET /client/getMessage": return ok("No text for message " + r.need("messageId"), null);
            case "GET /booking/getPastBooking": return pastBookings(r, u);
        }
        Booking b = s.bookings.get(r.need("bookingID"));
        if (b == null) throw new Fail(404, "Booking not found");
        if (route.equals("PUT /booking/bookingAcceptReject")) return acceptReject(r, u, b);
        if (!u.id().equals(b.driverId)) throw new Fail(403, "This booking is not assigned to you");
        JsonObject d = b.doc;
        switch (route) {
            case "PUT /driver/updateBookingStatus": return updateStatus(r, u, b);
            case "PUT /booking/cancelBooking":
                requireStatus(b, 1, 2, 3, 20, 21, 22);
                d.addProperty("reasonForRejection", r.need("reasonForRejection"));
                setStatus(b, 8, "CANCELLED_BY_DRIVER");
                return ok("Booking cancelled", view(b));
            case "PUT /booking/notShow":
                if (b.status() != 2) throw new Fail(409, "Not show can only be reported at the pickup point");
                setStatus(b, 11, "NOT_SHOW");
                complete(u, b);
                return ok("Not show reported", view(b));
            case "PUT /booking/notDelivered":
                requireStatus(b, 3, 4);
                d.addProperty("notDeliveredReason", r.need("notDeliveredReason"));
                setStatus(b, 12, "NOT_DELIVERED");
                return ok("Not delivered reported", view(b));
            case "PUT /booking/validateCodeOfProof":
                if (b.proofCode == null || !b.proofCode.equals(r.need("proofOfDelivery"))) throw new Fail(400, "Invalid code");
                d.addProperty("proofOfDelivery", r.p("proofOfDelivery"));
                d.addProperty("isProofOfDeliveryApproved", true);
                return ok("Code validated", view(b));
            case "PUT /booking/addProofOfDelivery":
                d.addProperty("proofOfDelivery", r.need("proofOfDelivery"));
                d.addProperty("isProofOfDeliveryApproved", true);
                return ok("Proof of delivery added", view(b));
            case "GET /booking/getAmountlogs": {
                JsonArray logs = d.getAsJsonArray("amountLogs");
                double accepted = 0;
                for (JsonElement l : logs) if (l.getAsJsonObject().get("status").getAsInt() == 1) accepted = l.getAsJsonObject().get("orderAmount").getAsDouble();
                JsonObject o = obj("requestedAmount", d.has("requestedAmount") ? d.get("requestedAmount").getAsDouble() : 0,
                        "acceptedAmount", accepted, "paymentMethod", d.get("paymentMethod"), "isTimeStarted", false, "totalTime", 0);
                o.add("amountLogs", logs.deepCopy());
                return ok("Amount logs", o);
            }
            case "POST /booking/makeBidByDriver": {
                requireStatus(b, 2, 21, 22);
                double bid = r.num("bidValue");
                JsonObject log = obj("orderAmount", bid, "status", 0, "statusText", "REQUESTED", "paymentMethod", d.get("paymentMethod"), "timeStamp", now());
                d.getAsJsonArray("amountLogs").add(log);
                // The fare status screen lists the same requests, pending (0) until the customer answers.
                JsonObject update = log.deepCopy();
                update.addProperty("_id", randomId(12));
                d.getAsJsonArray("orderUpdates").add(update);
                // Amounts the app keeps as text, with two decimals (as it writes them itself).
                d.addProperty("requestedAmount", String.format(Locale.US, "%.2f", bid));
                d.addProperty("recentlyRequestedAmount", String.format(Locale.US, "%.2f", bid));
                d.addProperty("moneyRequested", true);
                return ok("Amount requested", view(b));
            }
            case "PUT /booking/editOrderRequest": {
                if (!d.has("moneyRequested") || !d.get("moneyRequested").getAsBoolean()) throw new Fail(409, "No amount requested");
                double amount = r.num("amount");
                JsonArray logs = d.getAsJsonArray("amountLogs");
                logs.get(logs.size() - 1).getAsJsonObject().addProperty("orderAmount", amount);
                JsonArray updates = d.getAsJsonArray("orderUpdates");
                updates.get(updates.size() - 1).getAsJsonObject().addProperty("orderAmount", amount);
                d.addProperty("requestedAmount", String.format(Locale.US, "%.2f", amount));
                d.addProperty("recentlyRequestedAmount", String.format(Locale.US, "%.2f", amount));
                return ok("Amount updated", view(b));
            }
        }
        throw new Fail(404, "Not found: " + route);
    }

    // ------------------------------------------------------------ session

    private User auth(Req r) {
        String a = r.auth;
        String userId = a == null || !a.startsWith("Bearer ") ? null : s.sessions.get(a.substring(7));
        if (userId == null) throw new Fail(401, "Session expired, please log in again");
        return s.users.get(userId);
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject o = obj("statusCode", 200, "message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private String newSession(User u) {
        String token = randomId(24);
        s.sessions.put(token, u.id());
        return "Bearer " + token;
    }

    /** The LoginResponse the app reads. */
    JsonObject loginView(User u, String token) {
        JsonObject o = u.doc.deepCopy();
        o.addProperty("token", token);
        JsonObject driver = u.driver.deepCopy();
        double today = 0;
        for (Booking b : s.bookings.values())
            if (u.id().equals(b.driverId) && b.completedAt != null && b.completedAt.atOffset(ZoneOffset.UTC).toLocalDate().equals(LocalDate.now(clock)))
                today += b.doc.get("driversEarning").getAsDouble();
        driver.addProperty("dailyEarnings", round2(today));
        o.add("driverID", driver);
        for (String k : new String[]{"workBalance", "dailyEarnings", "paymentMethod"}) if (driver.has(k)) o.add(k, driver.get(k));
        Booking active = s.activeBooking(u), pending = s.pendingRequest(u);
        if (active != null) o.add("activeBooking", view(active));
        if (pending != null) o.add("activeBookingRequest", obj("_id", pending.id(), "bookingId", requestView(pending)));
        int unread = 0;
        for (JsonObject n : u.notifications) if (!n.get("isRead").getAsBoolean()) unread++;
        o.addProperty("notificationCount", unread);
        return o;
    }

    private JsonElement login(Req r) {
        User u = s.userByEmail(r.need("email"));
        if (u == null || !u.password.equals(r.need("password"))) throw new Fail(400, "Invalid e-mail or password");
        device(r, u);
        return ok("Logged in", loginView(u, newSession(u)));
    }

    private JsonElement accessTokenLogin(Req r, User u) {
        device(r, u);
        if (r.p("dorriBexToken") != null) u.driver.addProperty("dorriBexToken", r.p("dorriBexToken"));
        return ok("Logged in", loginView(u, r.auth));
    }

    private static void device(Req r, User u) {
        if (r.p("deviceToken") != null) u.driver.addProperty("deviceToken", r.p("deviceToken"));
        if (r.p("deviceType") != null) u.driver.addProperty("deviceType", r.p("deviceType"));
    }

    private JsonElement register(Req r) {
        String email = r.need("email").trim();
        if (s.userByEmail(email) != null) throw new Fail(400, "This e-mail is already registered");
        User u = new User();
        u.password = r.need("password");
        JsonObject d = u.doc, dr = u.driver;
        d.addProperty("_id", randomId(12));
        d.add("role", JsonParser.parseString("[\"driver\"]"));
        for (String k : new String[]{"isEmailVerified", "isAdminVerified", "isPhoneVerified", "isDeleted", "isBlocked", "onDutyFlag"})
            d.addProperty(k, false);
        d.addProperty("createdAt", now());
        d.addProperty("updatedAt", now());
        dr.addProperty("_id", randomId(12));
        dr.addProperty("isActive", true);
        dr.addProperty("validatedOTP", false);
        dr.addProperty("workBalance", 0.0);
        dr.addProperty("totalPay", 0.0);
        dr.addProperty("accountingType", "NEW");
        dr.addProperty("createdAt", now());
        profile(r, u);
        d.addProperty("email", email);
        if (r.p("vehicleYear") != null && r.p("vehicleYear").matches("\\d+")) dr.addProperty("vehicleYear", Integer.parseInt(r.p("vehicleYear")));
        s.users.put(u.id(), u);
        s.sendEmailCode(u);
        return ok("Registered; a verification code was sent to " + email, loginView(u, newSession(u)));
    }

    /** Copies the profile fields sent by register and updateProfile into the user and driver documents. */
    private void profile(Req r, User u) {
        for (Map.Entry<String, String> e : r.fields.entrySet()) {
            String k = e.getKey();
            if (k.equals("password") || k.equals("latitude") || k.equals("longitude")) continue;
            if (k.equals("image")) {
                JsonElement img = JsonParser.parseString(e.getValue());
                u.doc.add("image", img);
                u.driver.add("image", img);
            } else if (USER_FIELDS.contains(k)) u.doc.addProperty(k, e.getValue());
            else u.driver.addProperty(k, e.getValue());
        }
        if (r.p("companyAddress") != null) u.doc.add("driverAddressID", obj("companyAddress", r.p("companyAddress")));
        if (r.p("latitude") != null && r.p("longitude") != null)
            s.locate(u, r.num("latitude"), r.num("longitude"), null);
        u.doc.addProperty("updatedAt", now());
    }

    private JsonElement updateProfile(Req r, User u) {
        profile(r, u);
        return ok("Profile updated", loginView(u, r.auth));
    }

    private JsonElement resetPassword(Req r) {
        User u = s.userByEmail(r.need("email"));
        if (u == null) throw new Fail(400, "No account with this e-mail");
        u.password = randomId(4);
        System.out.println("[e-mail to " + u.email() + "] Your new password is " + u.password);
        return ok("A new password was sent to " + u.email(), null);
    }

    private JsonElement upload(Req r) {
        if (r.files.isEmpty()) throw new Fail(400, "image is required");
        String name = r.files.keySet().iterator().next();
        String id = randomId(8) + "-" + name.substring(name.indexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        s.uploads.put(id, r.files.get(name));
        String url = "http://" + r.host + "/uploads/" + id;
        return ok("Uploaded", obj("original", url, "thumbnail", url));
    }

    private JsonElement notifications(Req r, User u) {
        int skip = r.p("skip") == null ? 0 : (int) r.num("skip"), limit = r.p("limit") == null ? 20 : (int) r.num("limit");
        JsonArray page = new JsonArray();
        for (int i = skip; i < Math.min(u.notifications.size(), skip + limit); i++) page.add(u.notifications.get(i).deepCopy());
        // The list pages up to this total (NotificationFragment's dbCount).
        JsonObject o = obj("notificationCount", u.notifications.size());
        o.add("notifications", page);
        return ok("Notifications", o);
    }

    // ------------------------------------------------------------ money

    private static JsonObject balances(User u) {
        return obj("workBalance", u.driver.get("workBalance"), "totalPay", u.driver.get("totalPay"));
    }

    /** Tops up the work balance from earnings; a card payment is never confirmed here, so it is refused. */
    private JsonElement addWorkBalance(Req r, User u) {
        double amount = r.num("amount");
        if (amount <= 0) throw new Fail(400, "amount must be positive");
        String method = u.driver.has("paymentMethod") ? u.driver.get("paymentMethod").getAsString() : "EARNINGS";
        if (method.equalsIgnoreCase("CARD")) throw new Fail(409, "The card payment was not completed");
        double pay = u.driver.get("totalPay").getAsDouble();
        if (pay < amount) throw new Fail(409, "Your earnings are not enough");
        u.driver.addProperty("totalPay", round2(pay - amount));
        u.driver.addProperty("workBalance", round2(u.driver.get("workBalance").getAsDouble() + amount));
        return ok("Work balance added", balances(u));
    }

    private JsonElement earnings(Req r, User u) {
        // The app sends UTC times (its week ends at 23:59:59) and its offset in minutes; days are the driver's local days.
        Instant from = Instant.parse(r.need("startDate")), to = Instant.parse(r.need("endDate")).plusSeconds(1);
        ZoneOffset zone = ZoneOffset.ofTotalSeconds(60 * (r.utcOffset == null ? 0 : Integer.parseInt(r.utcOffset)));
        TreeMap<LocalDate, Double> byDay = new TreeMap<>();
        double total = 0, cash = 0, card = 0;
        for (Booking b : s.bookings.values()) {
            if (!u.id().equals(b.driverId) || b.completedAt == null || b.completedAt.isBefore(from) || !b.completedAt.isBefore(to)) continue;
            double e = b.doc.get("driversEarning").getAsDouble(), collect = b.doc.get("amountToCollect").getAsDouble();
            byDay.merge(b.completedAt.atOffset(zone).toLocalDate(), e, Double::sum);
            total += e;
            cash += collect;
            if (collect == 0) card += b.doc.get("totalAmount").getAsDouble();
        }
        JsonArray list = new JsonArray();
        byDay.forEach((day, e) -> list.add(obj("_id", obj("day", day.getDayOfMonth(), "month", day.getMonthValue(), "year", day.getYear()), "earnings", round2(e))));
        JsonObject o = obj("total", round2(total), "totalEarning", round2(total), "totalCash", round2(cash), "totalCard", round2(card),
                "totalReceived", round2(cash), "totalPickerPay", 0, "lastPayment", u.driver.get("totalPay"));
        o.add("earnings", list);
        return ok("Earnings", o);
    }

    // ------------------------------------------------------------ bookings

    private JsonObject view(Booking b) {
        JsonObject o = b.doc.deepCopy();
        o.addProperty("possibleNotShow", b.status() == 2);
        return o;
    }

    private static void requireStatus(Booking b, int... allowed) {
        for (int a : allowed) if (b.status() == a) return;
        throw new Fail(409, "Not possible while the booking is " + b.doc.get("statusText").getAsString());
    }

    private static void setStatus(Booking b, int status, String text) {
        JsonObject d = b.doc;
        d.getAsJsonArray("statusUpdates").add(obj("previousStatus", d.get("currentStatus"), "previousStatusText", d.get("statusText"),
                "newStatus", status, "newStatusText", text, "timeStamp", now()));
        d.addProperty("currentStatus", status);
        d.addProperty("statusText", text);
    }

    private JsonElement acceptReject(Req r, User u, Booking b) {
        String status = r.need("bookingCurrentStatus");
        if (!b.offered.contains(u.id())) throw new Fail(403, "This booking was not offered to you");
        if (status.equals("9")) {
            b.rejected.add(u.id());
            return ok("Booking rejected", view(b));
        }
        if (!status.equals("1") || !"ACCEPTED".equals(r.p("bookingCurrentStatusText"))) throw new Fail(400, "Unknown answer " + status);
        if (b.status() != 0 || b.rejected.contains(u.id())) throw new Fail(409, "This booking is no longer available");
        if (s.activeBooking(u) != null) throw new Fail(409, "You already have an active booking");
        b.driverId = u.id();
        JsonObject d = b.doc;
        d.addProperty("driverName", (u.doc.has("name") ? u.doc.get("name").getAsString() : "") + (u.doc.has("lastName") ? " " + u.doc.get("lastName").getAsString() : ""));
        if (u.doc.has("mobile")) d.addProperty("driverMobile", u.doc.get("mobile").getAsString());
        if (u.doc.has("image")) d.add("driverImage", u.doc.get("image"));
        setStatus(b, 1, "ACCEPTED");
        return ok("Booking accepted", view(b));
    }

    private JsonElement updateStatus(Req r, User u, Booking b) {
        int next = (int) r.num("bookingCurrentStatus");
        String text = NEXT_TEXT.get(next);
        if (text == null || !text.equals(r.p("bookingCurrentStatusText"))) throw new Fail(400, "Unknown status " + next + " " + r.p("bookingCurrentStatusText"));
        int now = b.status();
        if (!(next == now + 1 && now >= 1 && now <= 4 || next == 3 && now >= 20 && now <= 22))
            throw new Fail(409, "Cannot go from " + b.doc.get("statusText").getAsString() + " to " + text);
        JsonObject d = b.doc;
        if (next == 5 && d.has("proofOfDeliveryType") && !d.has("proofOfDelivery")) throw new Fail(409, "Proof of delivery is required");
        if (r.p("latitude") != null && r.p("longitude") != null) s.locate(u, r.num("latitude"), r.num("longitude"), null);
        setStatus(b, next, text);
        if (next == 5) complete(u, b);
        return ok("Status updated to " + text, view(b));
    }

    /** A finished booking: the driver's earning is paid into totalPay, and the commission taken from a NEW driver's work balance. */
    private static void complete(User u, Booking b) {
        b.completedAt = Instant.now(clock);
        b.doc.addProperty("bookingCompletionDateTime", ISO.format(b.completedAt));
        u.driver.addProperty("totalPay", round2(u.driver.get("totalPay").getAsDouble() + b.doc.get("driversEarning").getAsDouble()));
        if ("NEW".equals(u.driver.get("accountingType").getAsString()))
            u.driver.addProperty("workBalance", round2(u.driver.get("workBalance").getAsDouble() - COMMISSION_RATE * b.doc.get("deliveryFee").getAsDouble()));
    }

    private JsonElement pastBookings(Req r, User u) {
        JsonArray statuses = r.p("currentStatus") == null ? new JsonArray() : JsonParser.parseString(r.p("currentStatus")).getAsJsonArray();
        int skip = r.p("skip") == null ? 0 : (int) r.num("skip"), limit = r.p("limit") == null ? 20 : (int) r.num("limit");
        List<Booking> mine = new ArrayList<>();
        for (Booking b : s.bookings.values())
            if (u.id().equals(b.driverId) && (statuses.size() == 0 || statuses.contains(new JsonPrimitive(b.status())))) mine.add(0, b);
        JsonArray page = new JsonArray();
        for (int i = skip; i < Math.min(mine.size(), skip + limit); i++) {
            Booking b = mine.get(i);
            JsonObject o = view(b);
            o.addProperty("driver", u.id());
            o.addProperty("driverEmail", u.email());
            o.add("price", o.get("totalAmount"));
            o.add("createdAt", o.get("bookingDate"));
            o.add("notes", o.get("bookingNotes"));
            page.add(o);
        }
        JsonObject res = obj("dataCount", mine.size());
        res.add("bookingData", page);
        return ok("Bookings", res);
    }
}
