/*
 * Covers the login screen: refusals from the server, local field checks, the one-time
 * background-permission notice, and the register and forgot-password links. The same credentials
 * lead to different screens as the backend changes the driver's state: OTPVerification while the
 * e-mail is unverified, AdminVerificationActivity while it is unapproved, then HomeActivity. logIn
 * opens a fresh screen for each attempt and types into it.
 */
package com.pelvenor.sp.ui.onboarding.login;

import android.content.Intent;
import android.widget.EditText;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.onboarding.OnboardingFlow;
import com.pelvenor.sp.ui.onboarding.adminverification.AdminVerificationActivity;
import com.pelvenor.sp.ui.onboarding.forgotpassword.ForgotPassword;
import com.pelvenor.sp.ui.onboarding.otpverification.OTPVerification;
import com.pelvenor.sp.ui.onboarding.register.partone.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest extends OnboardingFlow {

    /**
     * Any dialog showing once the screen is set up is dismissed first. Otherwise dialogText after
     * the click could read that dialog instead of the login's own.
     */
    private LogInActivity logIn(String email, String password) {
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        type(logIn, R.id.etEmail, email);
        type(logIn, R.id.etPassword, password);
        logIn.findViewById(R.id.btnLogIn).performClick();
        return logIn;
    }

    @Test
    public void logInGoesOnByTheDriversStateAndShowsTheServersRefusal() throws Exception {
        registerDriver("ana@example.com");
        // With the token from registration cleared, a token found after the wrong password could
        // only have come from that login.
        CommonData.saveAccessToken(null);

        logIn("ana@example.com", "wrong1");
        assertEquals("Invalid e-mail or password", dialogText());
        assertNull(CommonData.getAccessToken());

        // Verifying the e-mail between attempts moves the driver one state further, so the
        // identical login leads to the next screen.
        assertEquals(OTPVerification.class.getName(), screenOf(nextScreen(logIn("ana@example.com", PASSWORD))));
        verifyEmail("ana@example.com");
        assertEquals(AdminVerificationActivity.class.getName(), screenOf(nextScreen(logIn("ana@example.com", PASSWORD))));

        backend.approveDriver("ana@example.com");
        LogInActivity logIn = logIn("ana@example.com", PASSWORD);
        Intent home = nextScreen(logIn);
        assertEquals(HomeActivity.class.getName(), screenOf(home));
        assertTrue(home.hasExtra("login_data"));
        // Only the approved path is checked to finish the login screen and to keep an approved
        // user.
        assertTrue(logIn.isFinishing());
        assertTrue(CommonData.getUserData().isAdminVerified());
    }

    @Test
    public void badEmailOrShortPasswordIsMarkedOnItsField() {
        // "ana@example" fails the e-mail check and the five-character "12345" fails the password
        // check. Each is reported through setError on its own field rather than in a dialog.
        LogInActivity logIn = logIn("ana@example", PASSWORD);
        assertEquals(logIn.getString(R.string.error_invalid_email), ((EditText) logIn.findViewById(R.id.etEmail)).getError().toString());
        logIn = logIn("ana@example.com", "12345");
        assertEquals(logIn.getString(R.string.error_invalid_password), ((EditText) logIn.findViewById(R.id.etPassword)).getError().toString());
    }

    @Test
    public void backgroundPermissionNoticeShowsOnFirstRunOnly() throws Exception {
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        assertEquals(logIn.getString(R.string.message_background_permission), dialogText());
        pressOk();
        // The second launch shows no new notice, so the latest dialog is still the first one,
        // which pressOk closed.
        Robolectric.buildActivity(LogInActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linksOpenRegisterAndForgotPassword() throws Exception {
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        logIn.findViewById(R.id.tvDontHaveAccount).performClick();
        assertEquals(RegisterActivity.class.getName(), screenOf(nextScreen(logIn)));
        // nextScreen has already taken the register intent off the queue, so this check sees only
        // the forgot-password one.
        logIn.findViewById(R.id.tvForgot).performClick();
        assertEquals(ForgotPassword.class.getName(), screenOf(nextScreen(logIn)));
    }
}
