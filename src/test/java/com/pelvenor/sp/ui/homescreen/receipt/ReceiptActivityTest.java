/*
 * Robolectric test for the receipt screen, opened with no extras, for a booking in MXN. It waits
 * for four support rows to be added, checks the two amounts and the total with its payment note,
 * and checks that tapping a help section opens a support article.
 */
package com.pelvenor.sp.ui.homescreen.receipt;

import android.content.Intent;
import android.view.ViewGroup;

import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.homescreen.BookingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zendesk.support.guide.ViewArticleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReceiptActivityTest extends BookingTest {

    @Test
    public void showsTheAmountsAndTheirHelp() throws Exception {
        // The currency is set so that the amounts carry the lowercase "mxn" suffix.
        acceptedBooking("currency", "MXN");
        // Nothing in the app opens it; its intent carries no extras.
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReceiptActivity.class)).setup().get();
        ViewGroup help = receipt.findViewById(R.id.llSoporte);
        // The support rows are added after setup, so the test waits for all four before it reads
        // any text.
        idleUntil(() -> help.getChildCount() == 4);
        String shown = texts(receipt);
        // The parts are shown with one decimal (120.0, 45.0), while the total below them uses two
        // (165.00).
        assertTrue(shown, shown.contains("$120.0 mxn\n"));
        assertTrue(shown, shown.contains("$45.0 mxn\n"));
        assertTrue(shown, shown.contains("$165.00 mxn\nEl cliente paga en Efectivo."));
        // The tap goes to the tvSection view inside the second help row.
        help.getChildAt(1).findViewById(R.id.tvSection).performClick();
        assertEquals(ViewArticleActivity.class.getName(), nextStarted(receipt).getComponent().getClassName());
    }
}
