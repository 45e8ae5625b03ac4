/*
 * Creates a driver through the backend's REST routes and keeps the session token returned at
 * registration; the driver is then approved and put on duty. booking takes a new booking through
 * accept and each status step up to the one asked for. logIn stores the login reply in CommonData
 * as the app's log-in does. Every call throws an AssertionError, failing the test, when the
 * reply's statusCode is not 200.
 */
package com.pelvenor.sp.ui.workbalance;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;

import java.util.Map;

import backend.Backend;

/**
 * An approved, on-duty driver made through the backend replacement's REST API, who finishes bookings there and
 * logs in on this device as the log-in screen does (token and user into CommonData).
 */
public final class Driver {

    /**
     * System.nanoTime gives each driver a different e-mail, so several drivers can register in one
     * backend without the duplicate e-mail refusal.
     */
    public final String email = "driver" + System.nanoTime() + "@example.com";
    private final Backend backend;
    /**
     * This is the registration token; logIn does not replace it, so every later call uses the
     * registration session.
     */
    private String token;

    public Driver(Backend backend) throws Exception {
        this.backend = backend;
        token = call("POST", "/driver/registerFromEmail", "name", "Ana", "lastName", "Perez", "email", email,
                "password", "secret1", "mobile", "5551234", "countryCode", "+593").getAsJsonObject("data").get("token").getAsString();
        backend.approveDriver(email);
        call("PUT", "/driver/duty", "onDutyFlag", "true");
    }

    /** A customer's booking with this delivery fee, accepted and taken to the given status (5: completed). */
    public String booking(String fee, int status) throws Exception {
        String id = backend.requestBooking(Map.of("pickupLat", "19.43", "pickupLng", "-99.13", "deliveryLat", "19.45",
                "deliveryLng", "-99.16", "deliveryFee", fee, "driverEmail", email)).get("bookingId").getAsString();
        call("PUT", "/booking/bookingAcceptReject", "bookingID", id, "bookingCurrentStatus", "1", "bookingCurrentStatusText", "ACCEPTED");
        String[] texts = {"ARRIVED_AT_PICKUP", "WAY_TO_DELIVER", "ARRIVED_AT_DELIVERY", "COMPLETED"};
        // Statuses go up one at a time from 2, each with texts[s - 2] as its text; status 5 takes
        // four calls ending in COMPLETED, and a status of 1 or less leaves the booking just
        // accepted.
        for (int s = 2; s <= status; s++)
            call("PUT", "/driver/updateBookingStatus", "bookingID", id, "bookingCurrentStatus", "" + s, "bookingCurrentStatusText", texts[s - 2]);
        return id;
    }

    public LoginResponse logIn() throws Exception {
        JsonObject body = call("POST", "/user/login", "email", email, "password", "secret1", "role", "driver");
        LoginResponse user = new Gson().fromJson(body, CommonResponse.class).toResponseModel(LoginResponse.class);
        CommonData.saveAccessToken(user.getToken());
        CommonData.saveUserData(user);
        return user;
    }

    public JsonObject call(String method, String path, String... form) throws Exception {
        JsonObject reply = AppTest.form(method, path, token, form);
        if (reply.get("statusCode").getAsInt() != 200) throw new AssertionError(path + ": " + reply);
        return reply;
    }
}
