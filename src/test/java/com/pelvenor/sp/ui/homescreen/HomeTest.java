package com.pelvenor.sp.ui.homescreen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests of the home screen: a driver registered and approved on the backend replacement (through its REST
 * API, as the sign-up screens do), then signed in on this device as the splash screen leaves it.
 */
public abstract class HomeTest extends AppTest {

    protected static final String EMAIL = "ana@x.mx";
    protected String token;
    /** The home screen start opened, to pause, resume or destroy it. */
    protected ActivityController<HomeActivity> screen;

    protected void register(boolean phoneVerified) throws Exception {
        token = call("POST", "/driver/registerFromEmail", "email=" + EMAIL
                + "&password=secret1&name=Ana&lastName=Paz&mobile=5512345678&countryCode=%2B52")
                .getAsJsonObject("data").get("token").getAsString();
        if (phoneVerified) call("PUT", "/driver/validateOTP?validated=true", "");
        backend.approveDriver(EMAIL);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** A request to the app's REST API in the driver's session, as from another of the driver's devices. */
    protected JsonObject call(String method, String path, String form) throws Exception {
        return request(method, path, token, "application/x-www-form-urlencoded", form);
    }

    /** The driver as the server sends it now. */
    protected LoginResponse fetch() throws Exception {
        return new Gson().fromJson(call("POST", "/user/accessTokenLogin", "deviceType=ANDROID").get("data"), LoginResponse.class);
    }

    /** Stores the session, device token and user the splash screen got, and opens the home screen as it does. */
    protected HomeActivity start(LoginResponse user) {
        CommonData.saveAccessToken(token);
        CommonData.updateFcmToken("fcm-" + EMAIL);
        CommonData.saveUserData(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra("login_data", user);
        intent.putExtra("isPush", true);
        return (screen = Robolectric.buildActivity(HomeActivity.class, intent).setup()).get();
    }

    /** A customer's request for a delivery from the business, offered to on-duty drivers; returns its id. */
    protected String sendRequest(String business) {
        Map<String, String> p = new HashMap<>();
        p.put("pickupLat", "19.43");
        p.put("pickupLng", "-99.13");
        p.put("deliveryLat", "19.45");
        p.put("deliveryLng", "-99.16");
        p.put("deliveryFee", "45");
        p.put("orderAmount", "120");
        p.put("businessName", business);
        p.put("customerName", "Luis");
        p.put("customerMobile", "+52 5511112222");
        p.put("pickupAddress", "Calle A 1");
        p.put("pickupReferences", "Puerta azul");
        p.put("deliveryAddress", "Calle B 2");
        JsonObject sent = backend.requestBooking(p);
        return sent.getAsJsonArray("offeredTo").size() == 0 ? null : sent.get("bookingId").getAsString();
    }

    /** Accepts a request on the server, as from another of the driver's devices. */
    protected void accept(String bookingId) throws Exception {
        call("PUT", "/booking/bookingAcceptReject", "bookingID=" + bookingId + "&bookingCurrentStatus=1&bookingCurrentStatusText=ACCEPTED");
    }

    /** Waits for a shown dialog that holds this view, and returns it. */
    protected static Dialog dialogWith(int viewId) throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A check that may call the backend, for idleUntil. */
    protected static boolean holds(Callable<Boolean> check) {
        try {
            return check.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
