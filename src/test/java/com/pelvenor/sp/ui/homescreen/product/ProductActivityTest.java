/*
 * Robolectric test for the screen listing the products a driver buys for a type-3 booking. It
 * waits for both rows to be bound, checks their text and the close button, then cancels the
 * booking, signs in again and expects an empty list.
 */
package com.pelvenor.sp.ui.homescreen.product;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.homescreen.BookingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest extends BookingTest {

    @Test
    public void listsTheProductsToBuy() throws Exception {
        // productList is passed as a JSON string holding two items, each with a name, extra
        // details and a quantity.
        acceptedBooking("bookingType", "3", "productList",
                "[{\"name\":\"Leche\",\"extradetails\":\"1 litro\",\"quantity\":2},{\"name\":\"Pan\",\"extradetails\":\"integral\",\"quantity\":1}]");
        ProductActivity products = Robolectric.buildActivity(ProductActivity.class,
                ProductActivity.callingIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = products.findViewById(R.id.rvProducts);
        // The rows are bound after setup, so the test waits until both exist before it reads the
        // text.
        idleUntil(() -> list.getChildCount() == 2);
        String shown = texts(products);
        // Each product shows "x" followed by its quantity, then "name - extradetails" on the next
        // line.
        assertTrue(shown, shown.contains("x2\nLeche - 1 litro\nx1\nPan - integral\n"));
        products.findViewById(R.id.ivClose).performClick();
        assertTrue(products.isFinishing());

        // Opened again after the booking has ended: nothing is left to buy.
        call("PUT", "/booking/cancelBooking", "bookingID", request.get("bookingId").getAsString(), "reasonForRejection", "NO_MONEY");
        // The session is stored again so the reopened screen sees the ended booking.
        signIn();
        products = Robolectric.buildActivity(ProductActivity.class,
                ProductActivity.callingIntent(RuntimeEnvironment.getApplication())).setup().get();
        // With no booking left to buy for, the adapter holds zero items rather than the two
        // products from before.
        assertEquals(0, ((RecyclerView) products.findViewById(R.id.rvProducts)).getAdapter().getItemCount());
    }
}
