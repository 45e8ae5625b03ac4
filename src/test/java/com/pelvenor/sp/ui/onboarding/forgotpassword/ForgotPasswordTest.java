/*
 * Checks the forgot-password screen over three submits. An empty e-mail is refused on the device.
 * An unknown address shows the server's refusal, and the screen stays open. A registered address
 * shows the server's confirmation, and pressing OK finishes the screen.
 */
package com.pelvenor.sp.ui.onboarding.forgotpassword;

import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.onboarding.OnboardingFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends OnboardingFlow {

    @Test
    public void submitRefusesAnEmptyEmailAndShowsTheServersAnswer() throws Exception {
        registerDriver("ana@example.com");
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        forgot.findViewById(R.id.btnSubmit).performClick();
        assertEquals(forgot.getString(R.string.error_invalid_email), dialogText());
        // Each dialog must be dismissed. Otherwise dialogText would find the old one still showing
        // and return its message at once.
        pressOk();

        type(forgot, R.id.etEmail, "bob@example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        assertEquals("No account with this e-mail", dialogText());
        pressOk();
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.etEmail, "ana@example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        assertEquals("A new password was sent to ana@example.com", dialogText());
        pressOk();
        assertTrue(forgot.isFinishing());
    }
}
