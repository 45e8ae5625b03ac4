package com.pelvenor.sp.ui.homescreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorribex.lib.DorriBex;
import com.dorribex.lib.errors.DorriBexRuntimeException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.customview.StuButton;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the booking screens' tests: a driver signed up, approved and on duty on the backend
 * replacement has accepted a customer's booking request, and the app holds the session and the
 * log-in answer as after log-in (CommonData), which is where these screens read the booking.
 */
public abstract class BookingTest extends AppTest {

    private static final String[] STATUS_TEXT = {null, null, "ARRIVED_AT_PICKUP", "WAY_TO_DELIVER", "ARRIVED_AT_DELIVERY", "COMPLETED"};

    protected String token;
    /** The server's answer to the last booking request (bookingId, bookingNumericId, proofCode). */
    protected JsonObject request;

    /**
     * The booking screen calls the tracking library, which needs DorriBex.initialize; until the app
     * (MyApplication) makes that call, the tests make it. In this build it stops at the AWS IoT
     * client (a class of the AWS SDK is missing) after the library's manager is set, which is all
     * these screens use.
     */
    @Before
    public void initializeTracking() {
        try {
            DorriBex.isLocationTracking();
        } catch (DorriBexRuntimeException notInitialized) {
            try {
                DorriBex.initialize(RuntimeEnvironment.getApplication(), "sp-test");
            } catch (NoClassDefFoundError awsSdkIncomplete) {
                System.out.println("DorriBex.initialize: " + awsSdkIncomplete);
            }
        }
    }

    /**
     * A driver accepts a cash booking of Shop for Luis (order 120, fee 45) made with these extra
     * request fields, and the app is signed in. Returns the booking id.
     */
    protected String acceptedBooking(String... fields) throws Exception {
        String email = "driver" + System.nanoTime() + "@example.com";
        JsonObject reg = call("POST", "/driver/registerFromEmail", "email", email, "password", "secret1", "name", "Ana", "lastName", "Ruiz");
        token = reg.getAsJsonObject("data").get("token").getAsString();
        backend.approveDriver(email);
        call("PUT", "/driver/duty", "onDutyFlag", "true");
        Map<String, String> request = new HashMap<>(Map.of("pickupLat", "19.43", "pickupLng", "-99.13", "deliveryLat", "19.45",
                "deliveryLng", "-99.16", "deliveryFee", "45", "orderAmount", "120", "businessName", "Shop", "customerName", "Luis",
                "customerMobile", "+52 5587654321", "pickupAddress", "Av. Juarez 10, Centro"));
        request.put("deliveryAddress", "Calle 9 - Depto 2");
        request.put("driverEmail", email);
        for (int i = 0; i < fields.length; i += 2) request.put(fields[i], fields[i + 1]);
        this.request = backend.requestBooking(request);
        String id = this.request.get("bookingId").getAsString();
        call("PUT", "/booking/bookingAcceptReject", "bookingID", id, "bookingCurrentStatus", "1", "bookingCurrentStatusText", "ACCEPTED");
        signIn();
        return id;
    }

    /** Moves the booking on to this status on the server, then stores the new log-in answer. */
    protected void advance(String id, int status) throws Exception {
        for (int s = booking(id).get("currentStatus").getAsInt() + 1; s <= status; s++)
            call("PUT", "/driver/updateBookingStatus", "bookingID", id, "bookingCurrentStatus", "" + s, "bookingCurrentStatusText", STATUS_TEXT[s]);
        signIn();
    }

    /** Stores the push token (as the splash screen does), the session and the log-in answer (as log-in does). */
    protected void signIn() throws Exception {
        CommonData.updateFcmToken("fcm-token");
        JsonObject login = call("POST", "/user/accessTokenLogin", "deviceToken", "fcm-token", "deviceType", "ANDROID");
        CommonData.saveAccessToken(token);
        CommonData.saveUserData(new Gson().fromJson(login.get("data"), LoginResponse.class));
    }

    /** A call to the backend as this driver, form-encoded. */
    protected JsonObject call(String method, String path, String... form) throws Exception {
        return form(method, path, token, form);
    }

    /** The booking as the server holds it. */
    protected JsonObject booking(String id) {
        return backend.booking(id);
    }

    protected int status(String id) {
        return booking(id).get("currentStatus").getAsInt();
    }

    /** Drags the slider's thumb from the left end to the right one, as a finger does. */
    protected static void slide(StuButton button) {
        drag(button, button.getHeight() / 2f, button.getWidth());
    }

    /** The same on a reversed slider, whose thumb starts on the right. */
    protected static void slideBack(StuButton button) {
        drag(button, button.getWidth() - button.getHeight() / 2f, 0);
    }

    private static void drag(StuButton button, float from, float to) {
        float y = button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** The dialog on top, or null when none is showing. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Clicks the view with this id in the dialog on top. */
    protected static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
    }

    /** Lets the main looper run while the loader shows (until the screen has the server's answer). */
    protected static void whileLoading() throws Exception {
        idleUntil(() -> dialog() == null || dialog().findViewById(R.id.progress_wheel) == null);
    }

    /** Waits for the dialog on top and reads its texts. */
    protected static String dialogTexts() throws Exception {
        idleUntil(() -> dialog() != null);
        return texts(dialog().getWindow().getDecorView());
    }

    /** The texts shown in this view, one a line. */
    protected static String texts(View view) {
        if (!view.isShown()) return "";
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Takes what the screen started while it came up, so that nextStarted gives what a step leads to. The booking
     * screen asks for location permission on resume when the tracking library's answer to its user came first.
     */
    protected static void takeStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    /** Waits for the next screen the activity starts. */
    protected static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
