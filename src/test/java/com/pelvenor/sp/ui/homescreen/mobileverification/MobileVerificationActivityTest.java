/*
 * Robolectric test that drives the mobile-number verification screen for a signed-in driver whose
 * OTP flag starts unset. It checks that editing the phone opens the profile editor, then asks for
 * a code to be resent. It reads the texted code from the log under the tag "PhoneAuthProvider" and
 * types it one digit per box. A wrong code must leave the screen open and the flag unset; the
 * right code must finish the screen with RESULT_OK and set the flag in the stored user data.
 */
package com.pelvenor.sp.ui.homescreen.mobileverification;

import android.app.Activity;
import android.widget.EditText;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.profile.editprofile.EditProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.pelvenor.sp.SignedInDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileVerificationActivityTest extends AppTest {

    @Test
    public void driverVerifiesTheMobileNumberWithTheTextedCode() throws Exception {
        signUpAndLogIn(backend, "ann@example.com");
        assertFalse(CommonData.getUserData().getDriver().isValidatedOTP());
        // HomeActivity starts it with the country code and number.
        Activity screen = Robolectric.buildActivity(MobileVerificationActivity.class,
                MobileVerificationActivity.callingIntent(RuntimeEnvironment.getApplication(), "+525550100")).setup().get();
        screen.findViewById(R.id.tvEditPhone).performClick();
        assertEquals(EditProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.tvResend).performClick();
        String sent = screen.getString(R.string.otp_send_message);
        // The log is read only once the sent toast has appeared, so that its last
        // PhoneAuthProvider entry is the message for this resend.
        idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        List<ShadowLog.LogItem> texted = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String sms = texted.get(texted.size() - 1).msg;
        assertTrue(sms, sms.startsWith("Verification code for +525550100: "));
        // The message ends with the six-digit code, so its last six characters are the code, one
        // character for each box.
        String code = sms.substring(sms.length() - 6);
        int[] boxes = {R.id.etOtp1, R.id.etOtp2, R.id.etOtp3, R.id.etOtp4, R.id.etOtp5, R.id.etOtp6};
        // A wrong code is refused, and the number stays unverified.
        String wrong = String.valueOf((Integer.parseInt(code.substring(0, 1)) + 1) % 10) + code.substring(1);
        // The wrong code changes only the first digit, adding one modulo 10: "123456" becomes
        // "223456" and "923456" becomes "023456". Filling the sixth box is what submits; no button
        // is pressed.
        for (int i = 0; i < 6; i++) ((EditText) screen.findViewById(boxes[i])).setText(wrong.substring(i, i + 1));
        String invalid = screen.getString(R.string.error_invalid_otp);
        // The wait ends on either outcome, so a wrongly accepted code fails the next assertion
        // instead of leaving the test waiting.
        idleUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()) || screen.isFinishing());
        assertFalse(screen.isFinishing());
        assertFalse(CommonData.getUserData().getDriver().isValidatedOTP());

        // The same six boxes are overwritten with the real code, and the screen should finish on
        // its own once the last box is set.
        for (int i = 0; i < 6; i++) ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(CommonData.getUserData().getDriver().isValidatedOTP());
    }
}
