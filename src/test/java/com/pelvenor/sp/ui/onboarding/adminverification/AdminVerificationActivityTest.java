/*
 * Drives the approval-waiting screen against the backend replacement. A registered,
 * e-mail-verified driver presses refresh twice, once before the backend approves it and once
 * after. The first press must start no screen. The second must start HomeActivity with a
 * login_data driver that is approved, although the extra the screen was opened with was not, so
 * the approval comes from the refresh reply.
 */
package com.pelvenor.sp.ui.onboarding.adminverification;

import android.content.Intent;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.onboarding.OnboardingFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdminVerificationActivityTest extends OnboardingFlow {

    @Test
    public void refreshGoesHomeOnlyOnceTheDriverIsApproved() throws Exception {
        // registerDriver returns the driver it kept, neither verified nor approved, and it goes in
        // as the login_data extra.
        Intent intent = new Intent().putExtra("login_data", registerDriver("ana@example.com"));
        verifyEmail("ana@example.com");
        AdminVerificationActivity approval = Robolectric.buildActivity(AdminVerificationActivity.class, intent).setup().get();
        approval.findViewById(R.id.btnRefresh).performClick();
        // The first refresh's dialog closes once its reply is handled, so the assertion after this
        // wait sees the real outcome.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(approval).getNextStartedActivity());

        backend.approveDriver("ana@example.com");
        approval.findViewById(R.id.btnRefresh).performClick();
        Intent home = nextScreen(approval);
        assertEquals(HomeActivity.class.getName(), screenOf(home));
        LoginResponse driver = home.getParcelableExtra("login_data");
        assertEquals("ana@example.com", driver.getEmail());
        assertTrue(driver.isAdminVerified());
    }
}
