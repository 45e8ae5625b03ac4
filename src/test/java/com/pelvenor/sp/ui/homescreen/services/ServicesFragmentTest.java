/*
 * Robolectric test for the services pager, with a driver who has completed 11 bookings. It waits
 * for the past list to show the newest booking and the upcoming page to show its empty message. It
 * scrolls to load the second page, then opens a booking's details and checks its fields. Last, it
 * replaces the pager and checks that only the new fragment is left in the activity's fragment
 * manager.
 */
package com.pelvenor.sp.ui.homescreen.services;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.homescreen.services.servicedetails.BookingDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.pelvenor.sp.SignedInDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesFragmentTest extends AppTest {

    @Test
    public void driverPagesPastServicesAndOpensACompletedOne() throws Exception {
        signUpAndLogIn(backend, "ann@example.com");
        // Eleven bookings is one more than a page holds, so a second page must be loaded.
        for (int i = 0; i < 11; i++) completeBooking(backend, "ann@example.com");
        AppCompatActivity screen = show(ServicesViewPagerFragment.newInstance());
        ViewGroup pager = screen.findViewById(R.id.vpServices);
        // Page 0 is "past": 11 completed bookings come in two pages, newest first; "upcoming" has none.
        idleUntil(() -> find(pager, "# 1011 - Bea", null) != null && find(pager, null, "No hay servicios") != null);
        // The list is found by walking up from the newest booking's row text, since the pager has
        // more than one page.
        RecyclerView list = (RecyclerView) ancestor(find(pager, "# 1011 - Bea", null), R.id.rvNotifications);
        // Scrolling near the end of the loaded rows makes the list fetch the next page, bringing
        // the count to 11.
        list.scrollToPosition(9);
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(11, list.getAdapter().getItemCount());
        // The list is scrolled back so the first row is bound again before it is clicked.
        list.scrollToPosition(0);
        idleUntil(() -> find(pager, "# 1011 - Bea", null) != null);

        ancestor(find(pager, "# 1011 - Bea", null), R.id.rlDetails).performClick();
        // The intent the row started is used to build the details activity.
        Activity details = Robolectric.buildActivity(BookingDetails.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("#1011", text(details, R.id.tvServiceID));
        assertEquals("Bea", text(details, R.id.tvCustomer));
        assertEquals("Shop", text(details, R.id.tvBusinessName));
        assertEquals("Calle 5", text(details, R.id.tvDeliveryAddress));
        assertEquals("COMPLETED", text(details, R.id.tvStatus));
        // Only the end of the amount is checked, " 120.00", leaving out whatever comes before it.
        assertTrue(text(details, R.id.tvOrderAmount), text(details, R.id.tvOrderAmount).endsWith(" 120.00"));

        // Another screen takes the place of the services: their pages go with them.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.llContainer, new Fragment()).commitNow();
        // Only the replacing fragment remains in the activity's manager, so none of the pager's
        // page fragments is left there.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
    }

    /**
     * Reads the text of a view that must be a TextView with that id in the activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown TextView with that text (or, with visibleText, a visible one with that text). */
    private static View find(View view, String text, String visibleText) {
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (shown.equals(text) || shown.equals(visibleText) && view.getVisibility() == View.VISIBLE) return view;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, visibleText);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Walks from the view up through its parents until one has the id, and returns the view itself
     * when it already has it. Such an ancestor must exist.
     */
    private static View ancestor(View view, int id) {
        while (view.getId() != id) view = (View) view.getParent();
        return view;
    }
}
