/*
 * Drives the fare calculator of an accepted booking of bookingType 3 and checks what the backend
 * replacement stores. atTheStore moves the booking to status 2 and saves a device location, then
 * waits for the booking screen's amount button. send builds the calculator from the intent the
 * booking screen started, types digits, sends them and hands the calculator's result back to the
 * booking screen. The tests cover a first request followed by an edit, the refusal of an empty
 * amount, and the status screen's pending and accepted totals.
 */
package com.pelvenor.sp.ui.calculatefare;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.calculatefare.farestatus.FareStatusActivity;
import com.pelvenor.sp.ui.homescreen.BookingTest;
import com.pelvenor.sp.ui.homescreen.booking.BookingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalculateFareActivityTest extends BookingTest {

    /** A "buy the list" booking at the store, on the booking screen; the phone knows where it is. */
    private BookingActivity atTheStore(String id) throws Exception {
        // In the base class's status table, status 2 is ARRIVED_AT_PICKUP. advance also signs in
        // again, so the stored log-in answer carries the new status.
        advance(id, 2);
        Location here = new Location("gps");
        here.setLatitude(19.43);
        here.setLongitude(-99.13);
        // The location is saved before the activity is built, so the screen finds it during setup.
        CommonData.saveLocation(here);
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class).setup().get();
        // The amount button becomes visible only after the screen has loaded the booking. Clicking
        // earlier would miss it.
        idleUntil(() -> booking.findViewById(R.id.btnAmount).isShown());
        return booking;
    }

    /** Types the amount into the calculator the booking screen opened (over what it shows), sends it and hands the result back. */
    private Intent send(BookingActivity booking, Intent calculatorIntent, String shown, String digits) throws Exception {
        ActivityController<CalculateFareActivity> calculator = Robolectric.buildActivity(CalculateFareActivity.class, calculatorIntent).setup();
        EditText fare = calculator.get().findViewById(R.id.tvFare);
        // Checks the calculator's preset first: empty for a new request, the formatted current
        // amount for an edit.
        assertEquals(shown, fare.getText().toString());
        // Only digits are typed. The sent amount has two decimals, so 15050 comes back as 150.50.
        fare.setText(digits);
        calculator.get().findViewById(R.id.btnSendPrincipal).performClick();
        whileLoading();
        // The calculator finishes only after the send has gone through. The result is read only
        // then.
        assertTrue(calculator.get().isFinishing());
        Intent result = shadowOf(calculator.get()).getResultIntent();
        // Robolectric does not deliver results on its own. receiveResult passes the calculator's
        // code and intent to the booking screen against the intent that started it.
        shadowOf(booking).receiveResult(calculatorIntent, shadowOf(calculator.get()).getResultCode(), result);
        return result;
    }

    @Test
    public void requestAnAmountThenEditIt() throws Exception {
        String id = acceptedBooking("bookingType", "3");
        BookingActivity booking = atTheStore(id);
        booking.findViewById(R.id.btnAmount).performClick();
        Intent request = nextStarted(booking);
        // A new request carries the extra named "false" set to false. If the extra were absent,
        // the default true would fail this assertion.
        assertFalse(request.getBooleanExtra("false", true));
        // The result's message is the amount as sent, with two decimals.
        assertEquals("150.50", send(booking, request, "", "15050").getStringExtra("message"));
        assertTrue(dialogTexts().contains("Se solicitó un monto de $150.50."));
        assertEquals(150.5, booking(id).get("requestedAmount").getAsDouble(), 0);

        // Later, back on the booking screen, the driver edits the request.
        signIn();
        // The signIn just before this line stores a fresh log-in answer that holds the requested
        // amount, so this new booking screen offers the edit button.
        BookingActivity later = Robolectric.buildActivity(BookingActivity.class).setup().get();
        idleUntil(() -> later.findViewById(R.id.btnEditAmount).isShown());
        later.findViewById(R.id.btnEditAmount).performClick();
        Intent edit = nextStarted(later);
        // An edit carries the "false" extra as true.
        assertTrue(edit.getBooleanExtra("false", false));
        // The edit opens on the stored amount, shown as "$ 150.50", and replaces it with 175.00.
        send(later, edit, "$ 150.50", "17500");
        assertEquals(175.0, booking(id).get("requestedAmount").getAsDouble(), 0);
        // Two sends leave one entry in amountLogs, so the edit changed the amount without adding a
        // log entry.
        assertEquals(1, booking(id).getAsJsonArray("amountLogs").size());
    }

    @Test
    public void anEmptyAmountIsNotSent() throws Exception {
        String id = acceptedBooking("bookingType", "3");
        advance(id, 2);
        CalculateFareActivity calculator = Robolectric.buildActivity(CalculateFareActivity.class,
                new Intent().putExtra("booking_id", id)).setup().get();
        // Built without an amount extra, the field is empty when the send button is clicked.
        calculator.findViewById(R.id.btnSendPrincipal).performClick();
        assertTrue(dialogTexts().contains("Monto no válido"));
        // The refused amount never reached the server, so the log stays empty.
        assertEquals(0, booking(id).getAsJsonArray("amountLogs").size());

        // An edit emptied of its amount is refused the same way.
        CalculateFareActivity edit = Robolectric.buildActivity(CalculateFareActivity.class,
                new Intent().putExtra("booking_id", id).putExtra("false", true).putExtra("amount_edit", "150.50")).setup().get();
        ((EditText) edit.findViewById(R.id.tvFare)).setText("");
        edit.findViewById(R.id.btnSendPrincipal).performClick();
        // A refused edit leaves the calculator open instead of finishing it.
        assertFalse(edit.isFinishing());
        assertEquals(0, booking(id).getAsJsonArray("amountLogs").size());
    }

    @Test
    public void fareStatusShowsTheRequestedAmounts() throws Exception {
        String id = acceptedBooking("bookingType", "3");
        advance(id, 2);
        // A bid of 80.25 placed as this driver is expected on the status screen as the pending
        // total.
        call("POST", "/booking/makeBidByDriver", "bookingID", id, "bidValue", "80.25");
        // Signs in again so the stored log-in answer reflects the bid before the calculator is
        // built.
        signIn();
        CalculateFareActivity calculator = Robolectric.buildActivity(CalculateFareActivity.class,
                new Intent().putExtra("booking_id", id)).setup().get();
        calculator.findViewById(R.id.btnStatus).performClick();
        // The status screen is built from the intent the calculator started when its status button
        // was clicked.
        Activity status = Robolectric.buildActivity(FareStatusActivity.class, nextStarted(calculator)).setup().get();
        assertEquals("$80.25", ((TextView) status.findViewById(R.id.tvPendingOrders)).getText().toString());
        // Nothing has been accepted, so the accepted total shows zero formatted as $0.00.
        assertEquals("$0.00", ((TextView) status.findViewById(R.id.tvAcceptedOrders)).getText().toString());
    }
}
