/*
 * Robolectric test for the address reference screen. It shows the pickup reference while the
 * booking is before step 3, and the delivery reference once the booking has been advanced to step
 * 3.
 */
package com.pelvenor.sp.ui.homescreen.reference;

import android.widget.EditText;

import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.homescreen.BookingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddressReferenceActivityTest extends BookingTest {

    /**
     * A new activity is built on each call and only the reference field is read, so each call
     * reflects the booking's current step.
     */
    private String reference() {
        AddressReferenceActivity screen = Robolectric.buildActivity(AddressReferenceActivity.class,
                AddressReferenceActivity.callingIntent(RuntimeEnvironment.getApplication())).setup().get();
        return ((EditText) screen.findViewById(R.id.etReference)).getText().toString();
    }

    @Test
    public void showsThePickupReferenceThenTheDeliveryOne() throws Exception {
        String id = acceptedBooking("pickupReferences", "Local 4, junto al banco", "deliveryReferences", "Puerta azul");
        assertEquals("Local 4, junto al banco", reference());
        // Moving the booking to step 3 switches the reference shown from the pickup one to the
        // delivery one.
        advance(id, 3);
        assertEquals("Puerta azul", reference());
    }
}
