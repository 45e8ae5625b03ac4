/*
 * Takes a newly signed-up driver from My profile to the change-password screen and through its
 * checks. Each row of wrong is typed by save into the current, new and confirm fields, and must
 * produce the message at the same index. A wrong current password is refused by the server; the
 * right one changes the password and closes the screen. A log-in with the new password then leads
 * to the home screen.
 */
package com.pelvenor.sp.ui.changepassword;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.profile.myprofile.MyProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.pelvenor.sp.SignedInDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends AppTest {

    @Test
    public void driverChangesThePasswordAndLogsInWithTheNewOne() throws Exception {
        signUpAndLogIn(backend, "ann@example.com");
        AppCompatActivity home = show(MyProfileFragment.newInstance());
        home.findViewById(R.id.tvChangePassword).performClick();
        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // Rows match messages by index: empty current password, a three-letter new password, empty
        // confirmation, and two different new passwords.
        String[][] wrong = {{"", "newpass1", "newpass1"}, {PASSWORD, "new", "new"}, {PASSWORD, "newpass1", ""},
                {PASSWORD, "newpass1", "newpass2"}};
        int[] messages = {R.string.error_invalid_password, R.string.error_invalid_password,
                R.string.error_invalid_confirm_password, R.string.error_password_mismatch};
        for (int i = 0; i < wrong.length; i++) {
            save(screen, wrong[i]);
            assertEquals(screen.getString(messages[i]), dialogMessage());
            // The dialog is closed after each row, so the next row's message is read from a new
            // dialog.
            tapOk();
        }
        save(screen, "wrongpw1", "newpass1", "newpass1");
        // The server's answer arrives asynchronously, so the test waits until its dialog appears.
        idleUntil(() -> dialogMessage() != null);
        assertEquals("Old password is wrong", dialogMessage());
        tapOk();

        save(screen, PASSWORD, "newpass1", "newpass1");
        idleUntil(() -> dialogMessage() != null);
        assertEquals("Password changed", dialogMessage());
        tapOk();
        // The screen finishes only after the success dialog's OK.
        assertTrue(screen.isFinishing());

        Intent next = logIn("ann@example.com", "newpass1");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Expects exactly three strings, in field order. Fewer than three throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void save(Activity screen, String... passwords) {
        int[] fields = {R.id.etCurrentPassword, R.id.etNewPassword, R.id.etConfirmNewPassword};
        for (int i = 0; i < 3; i++) ((EditText) screen.findViewById(fields[i])).setText(passwords[i]);
        screen.findViewById(R.id.btnSavePassword).performClick();
    }
}
