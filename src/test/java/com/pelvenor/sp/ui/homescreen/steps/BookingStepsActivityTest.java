/*
 * Robolectric test that opens the booking steps screen for a type-3 booking and checks that it
 * shows the heading and the point-A label.
 */
package com.pelvenor.sp.ui.homescreen.steps;

import com.pelvenor.sp.ui.homescreen.BookingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookingStepsActivityTest extends BookingTest {

    @Test
    public void showsWhatToDoForTheBooking() throws Exception {
        // The booking type is set to 3; the screen's steps depend on the active booking in the
        // stored session.
        acceptedBooking("bookingType", "3");
        BookingStepsActivity steps = Robolectric.buildActivity(BookingStepsActivity.class,
                BookingStepsActivity.callingIntent(RuntimeEnvironment.getApplication())).setup().get();
        String shown = texts(steps);
        assertTrue(shown, shown.contains("¿Qué hacer?\n"));
        // Only the label "(Punto A)" is matched, not the full step text around it.
        assertTrue(shown, shown.contains("(Punto A)"));
    }
}
