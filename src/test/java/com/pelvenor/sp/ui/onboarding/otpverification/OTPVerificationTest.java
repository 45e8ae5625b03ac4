/*
 * Tests the e-mail code screen opened right after registration. The code is read from the backend
 * replacement. A wrong code shows the server's refusal and the right one goes on to
 * AdminVerificationActivity. Entering a digit moves focus to the next box, an incomplete code is
 * refused locally, and resend mails a new code.
 */
package com.pelvenor.sp.ui.onboarding.otpverification;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.onboarding.OnboardingFlow;
import com.pelvenor.sp.ui.onboarding.adminverification.AdminVerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OTPVerificationTest extends OnboardingFlow {

    private OTPVerification open() throws Exception {
        // registerDriver leaves an unverified driver with a mailed code, the state in which this
        // screen is opened.
        Intent intent = new Intent().putExtra("login_data", registerDriver("ana@example.com"));
        return Robolectric.buildActivity(OTPVerification.class, intent).setup().get();
    }

    private static void enter(OTPVerification otp, String code) {
        ViewGroup boxes = otp.findViewById(R.id.llOtpConatiner);
        // One character goes into each of the first six boxes in order, so the code must be at
        // least six characters long or substring throws.
        for (int i = 0; i < 6; i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        otp.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void wrongCodeIsRefusedAndTheRightOneLeadsToApproval() throws Exception {
        OTPVerification otp = open();
        assertTrue(((TextView) otp.findViewById(R.id.tvHead)).getText().toString().contains("ana@example.com"));
        String code = backend.emailCode("ana@example.com");
        // Whatever code the backend made, this picks one that differs from it.
        String wrong = code.equals("111111") ? "222222" : "111111";
        enter(otp, wrong);
        assertEquals("Invalid verification code", dialogText());
        pressOk();

        enter(otp, code);
        Intent next = nextScreen(otp);
        assertEquals(AdminVerificationActivity.class.getName(), screenOf(next));
        assertTrue(next.hasExtra("login_data"));
        assertTrue(otp.isFinishing());
    }

    @Test
    public void boxesAdvanceAndResendMailsANewCode() throws Exception {
        OTPVerification otp = open();
        ViewGroup boxes = otp.findViewById(R.id.llOtpConatiner);
        ((EditText) boxes.getChildAt(0)).setText("4");
        assertTrue(boxes.getChildAt(1).hasFocus());
        ((EditText) boxes.getChildAt(0)).setText("");
        otp.findViewById(R.id.btnSubmit).performClick();
        assertEquals(otp.getString(R.string.error_invalid_otp), dialogText());
        pressOk();

        String first = backend.emailCode("ana@example.com");
        otp.findViewById(R.id.tvResendOtp).performClick();
        assertEquals("Verification code sent to ana@example.com", dialogText());
        // The resend must replace the mailed code, not repeat it.
        assertNotEquals(first, backend.emailCode("ana@example.com"));
    }
}
