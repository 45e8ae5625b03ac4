/*
 * Robolectric tests drive BookingActivity through a booking's life on the backend replacement.
 * Each test prepares an accepted booking, opens the screen, and acts through its sliders, buttons
 * and dialogs. It then checks both the screen and the booking the server holds. open waits for
 * layout before any gesture, and nextStatus is the shared step that requires each confirmed slide
 * to raise the server's numeric status by exactly one. Cancelling, a customer no-show and a
 * mass-delivery non-delivery end at server statuses 8, 11 and 12, each chosen in its own dialog.
 */
package com.pelvenor.sp.ui.homescreen.booking;

import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.homescreen.BookingTest;
import com.pelvenor.sp.ui.homescreen.checkout.CheckoutActivity;
import com.pelvenor.sp.ui.homescreen.product.ProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest extends BookingTest {

    private BookingActivity open() throws Exception {
        BookingActivity activity = Robolectric.buildActivity(BookingActivity.class).setup().get();
        // Waits until layout gives the main slider a width, so the slide gestures the tests make
        // act on a measured view.
        idleUntil(() -> activity.findViewById(R.id.stuButton).getWidth() > 0);
        return activity;
    }

    /** Slides the main slider, confirms, and waits for the server's new status. */
    private void nextStatus(BookingActivity activity, String id) throws Exception {
        // Read before sliding so the final check can demand exactly one step, for example from 2
        // to 3; a skipped or repeated update fails it.
        int before = status(id);
        slide(activity.findViewById(R.id.stuButton));
        // The slide alone changes nothing on the server: it raises this confirmation, and the
        // status moves only once the positive button is pressed.
        assertTrue(dialogTexts().contains("¿Confirmas el cambio de estado?"));
        clickInDialog(R.id.btnPositive);
        // Lets the status request finish before the server is read again.
        whileLoading();
        assertEquals(before + 1, status(id));
    }

    @Test
    public void deliveryBookingGoesThroughEachStatusToCheckout() throws Exception {
        String id = acceptedBooking();
        BookingActivity activity = open();
        assertTrue(texts(activity).contains("Av. Juarez 10\nCentro"));
        nextStatus(activity, id);
        nextStatus(activity, id);
        assertTrue(texts(activity).contains("Entrega al cliente"));
        nextStatus(activity, id);
        assertTrue(texts(activity).contains("Efectivo\nCobrar\n$ 165.00"));
        nextStatus(activity, id);
        // The fourth confirmed step leaves this screen for CheckoutActivity instead of showing
        // another status.
        assertEquals(CheckoutActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void buyTheListBookingOpensItsProductListAndGoesToCheckout() throws Exception {
        // Booking type 3 carries a product list, which the screen offers through its own button.
        String id = acceptedBooking("bookingType", "3", "productList", "[{\"name\":\"Leche\",\"quantity\":2}]");
        BookingActivity activity = open();
        assertTrue(texts(activity).contains("Compra la lista"));
        nextStatus(activity, id);
        // Used after the first step; opening the product list does not stop the remaining steps,
        // and the fourth still leads to checkout.
        activity.findViewById(R.id.btnProductList).performClick();
        assertEquals(ProductActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        nextStatus(activity, id);
        nextStatus(activity, id);
        nextStatus(activity, id);
        assertEquals(CheckoutActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void refreshShowsTheStatusTheServerHolds() throws Exception {
        String id = acceptedBooking();
        BookingActivity activity = open();
        // The server moves to status 2 behind the screen's back, so what the screen shows is stale
        // until refresh is pressed.
        call("PUT", "/driver/updateBookingStatus", "bookingID", id, "bookingCurrentStatus", "2", "bookingCurrentStatusText", "ARRIVED_AT_PICKUP");
        activity.findViewById(R.id.refresh).performClick();
        whileLoading();
        assertTrue(texts(activity).contains(" 1001 "));
        // This slide must reach 3, which holds only if the refresh took the server's 2 in place of
        // the screen's earlier status.
        nextStatus(activity, id);
    }

    @Test
    public void callInfoDescriptionsAndImagesOfTheBooking() throws Exception {
        acceptedBooking("productReferencesImages", "[{\"original\":\"http://localhost/a.jpg\",\"thumbnail\":\"http://localhost/a.jpg\"}]");
        BookingActivity activity = open();
        activity.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:+52 5587654321", nextStarted(activity).getData().toString());
        activity.findViewById(R.id.btnInfo).performClick();
        assertTrue(activity.findViewById(R.id.llCustomerInfo).isShown());
        activity.findViewById(R.id.tvPrimaryPickupAddress).performClick();
        // The address dialog joins, with a comma, the two lines the main screen shows separately.
        assertTrue(dialogTexts().contains("Av. Juarez 10, Centro"));
        clickInDialog(R.id.done);
        activity.findViewById(R.id.tvImage).performClick();
        RecyclerView images = activity.findViewById(R.id.rvImages);
        // The image list fills after the click, so the test waits for its single row before
        // tapping it.
        idleUntil(() -> images.getChildCount() == 1);
        images.getChildAt(0).performClick();
        assertTrue(dialog().findViewById(R.id.tvCross).isShown());
    }

    @Test
    public void navigationGoesToThePickupThenToTheDelivery() throws Exception {
        String id = acceptedBooking();
        BookingActivity activity = open();
        activity.findViewById(R.id.btnGuide).performClick();
        // Item 1 of the chooser navigates to the pickup through a maps URL; after two steps item 0
        // leads to the delivery coordinates.
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        assertEquals("http://maps.google.com/maps?daddr=19.43,-99.13", nextStarted(activity).getData().toString());
        nextStatus(activity, id);
        nextStatus(activity, id);
        activity.findViewById(R.id.btnGuide).performClick();
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        assertTrue(nextStarted(activity).getData().toString().contains("19.45,-99.16"));
    }

    @Test
    public void navigationAtThePickupWithoutDeliveryCoordinatesOpensNoApp() throws Exception {
        String id = acceptedBooking();
        // Advanced to status 2 on the server before the screen opens, so it starts at the pickup.
        advance(id, 2);
        LoginResponse user = CommonData.getUserData();
        // Only the locally stored copy of the user loses the delivery coordinates, before the
        // screen is built.
        user.getActiveBooking().setDeliveryCoordinates(null);
        CommonData.saveUserData(user);
        BookingActivity activity = open();
        // Both chooser items are tried, and neither may start an activity.
        for (int app = 0; app < 2; app++) {
            activity.findViewById(R.id.btnGuide).performClick();
            shadowOf((AlertDialog) dialog()).clickOnItem(app);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void cancelSendsTheChosenReason() throws Exception {
        String id = acceptedBooking();
        BookingActivity activity = open();
        slideBack(activity.findViewById(R.id.stuButtonReverse));
        assertTrue(dialogTexts().contains("El cliente lo solicitó"));
        clickInDialog(R.id.btnCustomerRequest);
        whileLoading();
        // Status 8 with the chosen reason recorded, and the screen closes.
        assertEquals(8, status(id));
        assertEquals("CUSTOMER_REQUEST", booking(id).get("reasonForRejection").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customerNoShowAtThePickupEndsTheBooking() throws Exception {
        String id = acceptedBooking();
        // At the pickup the reverse slider asks to confirm a customer no-show in place of cancel
        // reasons.
        advance(id, 2);
        BookingActivity activity = open();
        slideBack(activity.findViewById(R.id.stuButtonReverse));
        assertTrue(dialogTexts().contains("¿Confirmas que el cliente no se presentó?"));
        clickInDialog(R.id.btnPositive);
        whileLoading();
        assertEquals(11, status(id));
        assertEquals(CheckoutActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void noShowRefusedByTheServerHidesItsSlider() throws Exception {
        String id = acceptedBooking();
        advance(id, 2);
        BookingActivity activity = open();
        // The server leaves the pickup while the screen still shows it, so the no-show the screen
        // then offers is refused.
        call("PUT", "/driver/updateBookingStatus", "bookingID", id, "bookingCurrentStatus", "3", "bookingCurrentStatusText", "WAY_TO_DELIVER");
        slideBack(activity.findViewById(R.id.stuButtonReverse));
        // The confirmation dialog's texts are read, unchecked, before its button is pressed.
        dialogTexts();
        clickInDialog(R.id.btnPositive);
        whileLoading();
        assertTrue(dialogTexts().contains("Not show can only be reported at the pickup point"));
        // After the refusal the server's message is shown, the reverse slider is hidden and the
        // status stays 3.
        assertFalse(activity.findViewById(R.id.stuButtonReverse).isShown());
        assertEquals(3, status(id));
    }

    @Test
    public void massDeliveryNotDeliveredSendsTheChosenReason() throws Exception {
        // Mass delivery, type 6, at status 4: the reverse slider is hidden and a separate
        // not-delivered slider is used.
        String id = acceptedBooking("bookingType", "6");
        advance(id, 4);
        BookingActivity activity = open();
        assertFalse(activity.findViewById(R.id.stuButtonReverse).isShown());
        slideBack(activity.findViewById(R.id.stuButtonNotDelivered));
        assertTrue(dialogTexts().contains("No me entregaron el pedido"));
        // The btnNoMoney choice is recorded as PICKUP_NOT_RECEIVED, with status 12.
        clickInDialog(R.id.btnNoMoney);
        whileLoading();
        assertEquals(12, status(id));
        assertEquals("PICKUP_NOT_RECEIVED", booking(id).get("notDeliveredReason").getAsString());
    }
}
