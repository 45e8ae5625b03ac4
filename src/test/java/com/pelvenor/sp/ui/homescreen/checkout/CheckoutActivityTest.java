/*
 * A single Robolectric test follows one booking from its last step on BookingActivity through
 * CheckoutActivity back to HomeActivity. The checkout intent comes from a real slide and
 * confirmation, so checkout gets exactly the extras the booking screen sends. The summary is read
 * as one block of text, and accepting returns home with the driver's stored total pay updated. A
 * home screen built from that returned intent then opens the wallet dialog from the drawer's home
 * item.
 */
package com.pelvenor.sp.ui.homescreen.checkout;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.homescreen.BookingTest;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.homescreen.booking.BookingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest extends BookingTest {

    @Test
    public void collectSummaryThenAcceptGoesHomeWithTheNewBalance() throws Exception {
        String id = acceptedBooking();
        advance(id, 4);
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class).setup().get();
        idleUntil(() -> booking.findViewById(R.id.stuButton).getWidth() > 0);
        // Taken before sliding, so the intent read after the confirmation is the one the slide
        // starts.
        takeStarted(booking);
        slide(booking.findViewById(R.id.stuButton));
        dialogTexts();
        clickInDialog(R.id.btnPositive);
        Intent next = nextStarted(booking);

        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, next).setup().get();
        String shown = texts(checkout);
        // The whole shown text is the failure message, so a mismatch prints what the screen held.
        assertTrue(shown, shown.contains("# 1001\n"));
        assertTrue(shown, shown.contains("Luis\n+52 5587654321\n"));
        assertTrue(shown, shown.contains("$165.00 \n"));
        checkout.findViewById(R.id.btnAccept).performClick();
        Intent home = nextStarted(checkout);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The total pay in the stored user after accepting must be exactly 45.0.
        assertEquals(45.0, CommonData.getUserData().getDriver().getTotalPay(), 0);

        // Home's map, with the completed booking, asks for the cash in the driver's wallet.
        HomeActivity after = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        after.findViewById(R.id.tvHome).performClick();
        // Waits on the wallet field, not on just any dialog, since another dialog may be the
        // latest one shown.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etWallet) != null);
        Dialog wallet = ShadowDialog.getLatestDialog();
        assertTrue(wallet.isShowing());
        assertEquals(after.getString(R.string.txt_wallet), ((TextView) wallet.findViewById(R.id.tvTitle)).getText().toString());
    }
}
