/*
 * Opens the payment method screen for a driver with two cards on the backend. It checks the masked
 * card rows, and that tapping a card or the earnings row moves the selection mark and saves CARD
 * or EARNINGS on the backend. It also checks that the add-card row opens AddCardActivity. The
 * saved method is read back through a fresh log-in.
 */
package com.pelvenor.sp.ui.workbalance.PaymentMethod;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.workbalance.Driver;
import com.pelvenor.sp.ui.workbalance.addcard.AddCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodActivityTest extends AppTest {

    /** Lists the driver's two cards; choosing one sets CARD with its check, choosing earnings sets EARNINGS. */
    @Test
    public void listsCardsAndChoosesMethod() throws Exception {
        Driver driver = new Driver(backend);
        backend.giveCard(driver.email, "4111111111111111");
        backend.giveCard(driver.email, "5555555555554444");
        driver.logIn();
        PaymentMethodActivity screen = Robolectric.buildActivity(PaymentMethodActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentMethodActivity.class)).setup().get();
        RecyclerView cards = screen.findViewById(R.id.rvShowCards);
        // The cards arrive asynchronously, so the rows exist only after idling until both are
        // bound.
        idleUntil(() -> cards.getChildCount() == 2);
        // Rows keep the order in which the cards were given and show only their last four digits
        // after four asterisks.
        assertEquals("**** 1111", text(cards, 0, R.id.tvCardNumber));
        assertEquals("**** 4444", text(cards, 1, R.id.tvCardNumber));

        cards.getChildAt(1).performClick();
        idleUntil(() -> cards.getChildAt(1).findViewById(R.id.ivSelected).isShown());
        // Only one mark shows at a time: the other card's mark stays in the layout as INVISIBLE,
        // while the earnings mark is GONE.
        assertEquals(View.INVISIBLE, cards.getChildAt(0).findViewById(R.id.ivSelected).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ivSelectedEarning).getVisibility());
        // A fresh log-in reads the method from the backend, showing that the choice was sent there
        // and not only drawn on screen.
        assertEquals("CARD", driver.logIn().getDriver().getPaymentMethod());

        screen.findViewById(R.id.tvMyEarnings).performClick();
        idleUntil(() -> !cards.getChildAt(1).findViewById(R.id.ivSelected).isShown());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivSelectedEarning).getVisibility());
        assertEquals("EARNINGS", driver.logIn().getDriver().getPaymentMethod());

        screen.findViewById(R.id.lladdcard).performClick();
        assertEquals(AddCardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads a text from a row that is already a child of the list; a row that is not laid out yet
     * makes getChildAt return null.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
