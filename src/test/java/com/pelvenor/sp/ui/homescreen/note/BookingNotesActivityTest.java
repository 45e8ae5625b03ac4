/*
 * Robolectric tests for the booking notes screen, which is opened without extras and so reads the
 * active booking from the stored session. The first test checks the order number, the customer,
 * the total, the address with its reference, and the notes. It then stores a session whose booking
 * lacks a payment method and checks that the notes still appear. The second test cancels the
 * booking on the server, signs in again and expects the screen's dialog to send the driver to the
 * splash screen.
 */
package com.pelvenor.sp.ui.homescreen.note;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.homescreen.BookingTest;
import com.pelvenor.sp.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookingNotesActivityTest extends BookingTest {

    /**
     * A new activity is built on each call, so it reflects whatever booking CommonData holds at
     * that moment.
     */
    private BookingNotesActivity open() {
        // The map's info button opens it with no extras.
        return Robolectric.buildActivity(BookingNotesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookingNotesActivity.class)).setup().get();
    }

    @Test
    public void showsTheOrderDetailsAndNotes() throws Exception {
        // The extra name/value pairs set the notes and the delivery reference on the accepted
        // booking that the assertions below look for.
        acceptedBooking("bookingNotes", "Tocar el timbre dos veces", "deliveryReferences", "Puerta azul");
        String shown = texts(open());
        assertTrue(shown, shown.contains("#1001\n"));
        assertTrue(shown, shown.contains("Luis\n+52 5587654321\n"));
        assertTrue(shown, shown.contains("$165.00 \n"));
        // The delivery reference is expected on the line right after the address.
        assertTrue(shown, shown.contains("Calle 9 - Depto 2\nPuerta azul\n"));
        assertTrue(shown, shown.contains("Tocar el timbre dos veces\n"));

        // A booking whose payment method the server left out.
        JsonObject login = call("POST", "/user/accessTokenLogin", "deviceToken", "fcm-token", "deviceType", "ANDROID");
        // The payment method is removed from the fresh login data before it is stored, so the
        // screen reads a booking without one from CommonData.
        login.getAsJsonObject("data").getAsJsonObject("activeBooking").remove("paymentMethod");
        CommonData.saveUserData(new Gson().fromJson(login.get("data"), LoginResponse.class));
        shown = texts(open());
        assertTrue(shown, shown.contains("Tocar el timbre dos veces\n"));
    }

    @Test
    public void aFinishedBookingSendsBackToTheStart() throws Exception {
        String id = acceptedBooking();
        call("PUT", "/booking/cancelBooking", "bookingID", id, "reasonForRejection", "NO_MONEY");
        // Signing in again refreshes the stored session, so the screen sees the cancelled booking
        // rather than the accepted one.
        signIn();
        BookingNotesActivity notes = open();
        dialogTexts();
        // Confirming the dialog must start SplashActivity, which the next assertion reads from the
        // notes activity.
        clickInDialog(R.id.btnPositive);
        assertEquals(SplashActivity.class.getName(), nextStarted(notes).getComponent().getClassName());
    }
}
