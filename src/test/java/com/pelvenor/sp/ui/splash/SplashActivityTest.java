/*
 * Drives the splash screen through its start-up branches: a first run that reaches the tutorial,
 * the rooted-device prompt, the update offer, and a stored session that opens a screen chosen by
 * how far the driver has got. Each case changes the backend or stored data and then builds a fresh
 * SplashActivity. The next screen is followed with OnboardingFlow's helpers.
 */
package com.pelvenor.sp.ui.splash;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.onboarding.OnboardingFlow;
import com.pelvenor.sp.ui.onboarding.adminverification.AdminVerificationActivity;
import com.pelvenor.sp.ui.onboarding.otpverification.OTPVerification;
import com.pelvenor.sp.ui.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends OnboardingFlow {

    @Test
    public void firstRunGoesThroughVersionCheckToTutorial() throws Exception {
        // The FCM token is cleared first, so the final assertion shows that this start stored a
        // new one rather than finding an old one.
        CommonData.updateFcmToken(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(TutorialActivity.class.getName(), screenOf(nextScreen(splash)));
        assertNotNull(CommonData.getFcmToken());
    }

    @Test
    public void rootedDeviceAsksWhetherToProceed() throws Exception {
        // Build tags of test-keys are what make the splash show the rooted-device message here.
        ShadowBuild.setTags("test-keys");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(splash.getString(R.string.error_device_rooted), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative answer finishes the activity on a later pass of the looper, so the test
        // idles until then.
        idleUntil(splash::isFinishing);
        assertTrue(splash.isFinishing());

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The second start waits for the same prompt and accepts it this time, and then goes on to
        // the tutorial as a first run does.
        dialogText();
        pressOk();
        assertEquals(TutorialActivity.class.getName(), screenOf(nextScreen(splash)));
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
        // With critical version 207 below latest 208 the dialog can be dismissed and the start
        // goes on to the tutorial; with both at 209 the negative button is hidden, so the update
        // cannot be skipped.
        backend.publishAppVersion(208, 207);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Version 208 is available", dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(TutorialActivity.class.getName(), screenOf(nextScreen(splash)));

        backend.publishAppVersion(209, 209);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Version 209 is available", dialogText());
        assertFalse(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void storedSessionLogsInAndGoesOnByTheDriversState() throws Exception {
        // The same account is started three times, each after one more backend step: unverified
        // e-mail opens OTP verification, verified but not approved opens admin verification, and
        // approved opens home with the login reply as the login_data extra.
        registerDriver("ana@example.com");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(OTPVerification.class.getName(), screenOf(nextScreen(splash)));

        verifyEmail("ana@example.com");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(AdminVerificationActivity.class.getName(), screenOf(nextScreen(splash)));

        backend.approveDriver("ana@example.com");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = nextScreen(splash);
        assertEquals(HomeActivity.class.getName(), screenOf(home));
        assertEquals("ana@example.com", ((LoginResponse) home.getParcelableExtra("login_data")).getEmail());
        assertTrue(CommonData.getUserData().isAdminVerified());
    }
}
