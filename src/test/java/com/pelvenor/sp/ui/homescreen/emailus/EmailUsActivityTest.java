/*
 * One test covers EmailUsActivity for a signed-in driver with a completed booking. Pressing submit
 * with an empty query shows no dialog, while a filled query is sent, reports "Query sent", and the
 * screen finishes after OK. A second screen, built after RestClient.BASE_URL is pointed at port 1
 * of localhost, shows the connection error and leaves no loading dialog behind.
 */
package com.pelvenor.sp.ui.homescreen.emailus;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.network.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.pelvenor.sp.SignedInDriver.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EmailUsActivityTest extends AppTest {

    @Test
    public void driverSendsAQueryAboutABooking() throws Exception {
        signUpAndLogIn(backend, "ann@example.com");
        String booking = completeBooking(backend, "ann@example.com");
        Activity screen = Robolectric.buildActivity(EmailUsActivity.class,
                new Intent().putExtra("title", "Escríbenos").putExtra("booking_id", booking)).setup().get();
        // An empty query is not sent.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertNull(dialogMessage());

        ((EditText) screen.findViewById(R.id.etQuery)).setText("The customer paid with a 200 note");
        screen.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> dialogMessage() != null);
        assertEquals("Query sent", dialogMessage());
        tapOk();
        assertTrue(screen.isFinishing());

        // Without a connection the error is shown and the loading goes.
        RestClient.BASE_URL = "http://localhost:1/";
        Activity offline = Robolectric.buildActivity(EmailUsActivity.class,
                new Intent().putExtra("title", "Escríbenos").putExtra("booking_id", booking)).setup().get();
        ((EditText) offline.findViewById(R.id.etQuery)).setText("The customer paid with a 200 note");
        offline.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> dialogMessage() != null);
        assertEquals(offline.getString(R.string.error_bad_connection_try_again), dialogMessage());
        // Among all dialogs ever shown, none holding the progress wheel may still be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.progress_wheel) != null));
    }
}
