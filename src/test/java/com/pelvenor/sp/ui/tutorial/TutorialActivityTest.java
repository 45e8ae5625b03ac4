/*
 * Checks that the tutorial shows three pages and that Get Started stores the tutorial-read flag,
 * opens log-in and finishes the tutorial. A later splash start then goes straight to log-in
 * instead of the tutorial.
 */
package com.pelvenor.sp.ui.tutorial;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.onboarding.OnboardingFlow;
import com.pelvenor.sp.ui.onboarding.login.LogInActivity;
import com.pelvenor.sp.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest extends OnboardingFlow {

    @Test
    public void getStartedRemembersTheTutorialAndOpensLogIn() throws Exception {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertEquals(3, ((RecyclerView) tutorial.findViewById(R.id.rvTutorial)).getAdapter().getItemCount());
        assertFalse(CommonData.getTutorialRead());

        tutorial.findViewById(R.id.btnGetStarted).performClick();
        assertTrue(CommonData.getTutorialRead());
        assertEquals(LogInActivity.class.getName(), screenOf(nextScreen(tutorial)));
        assertTrue(tutorial.isFinishing());

        // The stored flag outlives the tutorial activity, so a fresh splash start skips the
        // tutorial.
        SplashActivity nextStart = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LogInActivity.class.getName(), screenOf(nextScreen(nextStart)));
    }
}
