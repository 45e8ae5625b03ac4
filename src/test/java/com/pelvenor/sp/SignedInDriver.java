package com.pelvenor.sp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.onboarding.login.LogInActivity;
import com.pelvenor.sp.ui.splash.SplashActivity;
import com.pelvenor.sp.ui.tutorial.TutorialActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** A driver as the tests need one: registered with the app's fields, e-mail verified, approved by the admin, logged in. */
public final class SignedInDriver {

    public static final String PASSWORD = "secret12";
    private static final String FORM = "application/x-www-form-urlencoded";

    /**
     * Registers the driver (with an uploaded picture) on the backend replacement, then goes through the app as a new
     * user: SplashActivity (FCM token), TutorialActivity, LogInActivity. Returns the intent the log-in started.
     */
    public static Intent signUpAndLogIn(Backend backend, String email) throws Exception {
        String image = URLEncoder.encode(AppTest.request("POST", "user/uploadFile", null, "multipart/form-data; boundary=b",
                "--b\r\nContent-Disposition: form-data; name=\"image\"; filename=\"me.png\"\r\n\r\npng\r\n--b--\r\n")
                .get("data").toString(), StandardCharsets.UTF_8);
        String token = AppTest.request("POST", "driver/registerFromEmail", null, FORM, "image=" + image + "&name=Ann&lastName=Lee&email="
                + email + "&password=" + PASSWORD + "&mobile=5550100&countryCode=%2B52&vehicleColor=Red&vehicleYear=2018"
                + "&MCNumber=ABC123&deviceType=ANDROID").getAsJsonObject("data").get("token").getAsString();
        AppTest.request("POST", "user/verifyEmail", token, FORM, "emailVerificationToken=" + backend.emailCode(email));
        backend.approveDriver(email);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent tutorial = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Activity tour = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        tour.findViewById(R.id.btnGetStarted).performClick();
        next(tour);
        return logIn(email, PASSWORD);
    }

    /** Types the e-mail and password into LogInActivity and taps log in; returns the next screen's intent or null. */
    public static Intent logIn(String email, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogIn).performClick();
        return next(login);
    }

    /** Runs the main looper until the activity starts another one; returns that intent, or null after 10 s. */
    public static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        AppTest.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Shows the fragment in a plain screen, in a container with HomeActivity's llContainer id. */
    public static AppCompatActivity show(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.llContainer);
        host.setContentView(container);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.llContainer, fragment).commitNow();
        return host;
    }

    /** The message of the CustomAlertDialog on screen, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tvMessage);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the positive button of the CustomAlertDialog on screen. */
    public static void tapOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    }

    /** A customer's booking offered to the on-duty driver, accepted and run to COMPLETED through the app's API; returns its id. */
    public static String completeBooking(Backend backend, String email) throws Exception {
        String token = CommonData.getAccessToken();
        AppTest.request("PUT", "driver/duty?onDutyFlag=true", token, FORM, "");
        String id = backend.requestBooking(Map.of("pickupLat", "19.43", "pickupLng", "-99.13", "deliveryLat", "19.45",
                "deliveryLng", "-99.16", "deliveryFee", "45", "orderAmount", "120", "businessName", "Shop", "customerName", "Bea",
                "deliveryAddress", "Calle 5", "driverEmail", email)).get("bookingId").getAsString();
        AppTest.request("PUT", "booking/bookingAcceptReject", token, FORM, "bookingID=" + id + "&bookingCurrentStatus=1&bookingCurrentStatusText=ACCEPTED");
        String[] texts = {"ARRIVED_AT_PICKUP", "WAY_TO_DELIVER", "ARRIVED_AT_DELIVERY", "COMPLETED"};
        for (int status = 2; status <= 5; status++)
            AppTest.request("PUT", "driver/updateBookingStatus", token, FORM, "bookingID=" + id + "&bookingCurrentStatus=" + status
                    + "&bookingCurrentStatusText=" + texts[status - 2]);
        return id;
    }

    /** The driver as the server holds it (driverID of the access-token log-in). */
    public static JsonObject serverDriver() throws Exception {
        return AppTest.request("POST", "user/accessTokenLogin", CommonData.getAccessToken(), FORM, "").getAsJsonObject("data").getAsJsonObject("driverID");
    }

    /** Ends the stored session on the server, as a log-out on another device would. */
    public static void endSessionElsewhere() throws Exception {
        AppTest.request("POST", "user/logout", CommonData.getAccessToken(), FORM, "");
    }
}
