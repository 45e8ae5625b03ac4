package com.pelvenor.sp.ui.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the onboarding tests: drivers made on the backend replacement beforehand, the screen an
 * activity starts next, and the text of the dialog it shows.
 */
public abstract class OnboardingFlow extends AppTest {

    protected static final String PASSWORD = "secret1";

    /** The splash has run: the device's FCM token is kept, which every later call sends. */
    @Before
    public void storeFcmToken() {
        CommonData.updateFcmToken("fcm-token-of-this-device");
    }

    /** A driver registers (e-mail not verified, not approved); the app keeps its session and user as register step 2 does. */
    protected static LoginResponse registerDriver(String email) throws Exception {
        JsonObject data = data(form("POST", "driver/registerFromEmail", CommonData.getAccessToken(), "email", email,
                "password", PASSWORD, "name", "Ana", "lastName", "Ruiz", "countryCode", "+593", "mobile", "991234567"));
        CommonData.saveAccessToken(data.get("token").getAsString());
        CommonData.saveUserData(new Gson().fromJson(data, LoginResponse.class));
        return CommonData.getUserData();
    }

    /** The driver of the kept session enters the code e-mailed to it. */
    protected void verifyEmail(String email) throws Exception {
        data(request("POST", "user/verifyEmail", CommonData.getAccessToken(), "application/json",
                "{\"emailVerificationToken\":\"" + backend.emailCode(email) + "\"}"));
    }

    /** The data of the backend's reply; a refusal throws with the server's message. */
    private static JsonObject data(JsonObject reply) throws IOException {
        if (reply.get("statusCode").getAsInt() != 200) throw new IOException(reply.get("message").getAsString());
        return reply.getAsJsonObject("data");
    }

    /** The next screen the activity starts (permission requests skipped), waiting for the network. */
    protected static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
                if (i.getComponent() != null) return (next[0] = i) != null;
            return false;
        });
        return next[0];
    }

    protected static String screenOf(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The message of the dialog on show, once one with a message is (the progress dialog has none). */
    protected static String dialogText() throws InterruptedException {
        idleUntil(() -> message() != null);
        return message() == null ? null : message().getText().toString();
    }

    private static TextView message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(R.id.tvMessage);
        return message != null ? message : dialog.findViewById(android.R.id.message);
    }

    /** Presses the dialog's OK (or positive) button. */
    protected static void pressOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.findViewById(R.id.btnPositive) == null)
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else dialog.findViewById(R.id.btnPositive).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
