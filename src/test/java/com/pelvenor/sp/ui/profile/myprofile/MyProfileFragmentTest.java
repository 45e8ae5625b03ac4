/*
 * Checks that a signed-up driver can log out from the third home tab after confirming a dialog,
 * and can then log in again with the same account. Logging out opens the log-in screen, finishes
 * the home activity and clears both the stored access token and the stored user. The backend and
 * the screen-following helpers come from AppTest and SignedInDriver.
 */
package com.pelvenor.sp.ui.profile.myprofile;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.onboarding.login.LogInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.pelvenor.sp.SignedInDriver.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest extends AppTest {

    @Test
    public void driverLogsOutFromTheProfileTabAndCanLogInAgain() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signUpAndLogIn(backend, "ann@example.com")).setup().get();
        next(home); // the mobile verification it asks for first
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        idleUntil(() -> home.findViewById(R.id.tvLogout) != null);
        // The home screen's requests (its banners) are answered before the log-out ends the session; a 401 restarts the app.
        idleUntilAnswered();
        home.findViewById(R.id.tvLogout).performClick();
        assertEquals(home.getString(R.string.confirmation_msg_logout), dialogMessage());
        tapOk();
        Intent login = next(home);
        assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
        // One log-out both starts the log-in screen and finishes home, and it wipes the two
        // CommonData values checked next.
        assertTrue(home.isFinishing());
        assertNull(CommonData.getAccessToken());
        assertNull(CommonData.getUserData());

        Intent again = logIn("ann@example.com", PASSWORD);
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
    }
}
