/*
 * Robolectric tests for the notifications list. The first test builds 12 notifications, checks
 * their order, and refreshes so a new request appears first. It then opens the two newest rows and
 * checks that a second opening shows the earlier rows as read. The second test ends the session on
 * the server and expects the list to clear the stored token and user, restart at the splash
 * screen, and from there go to log-in.
 */
package com.pelvenor.sp.ui.notifications;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.notifications.content.NotifContentActivity;
import com.pelvenor.sp.ui.onboarding.login.LogInActivity;
import com.pelvenor.sp.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static com.pelvenor.sp.SignedInDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest extends AppTest {

    @Test
    public void driverPagesRefreshesAndReadsNotifications() throws Exception {
        signUpAndLogIn(backend, "ann@example.com");
        // The completed booking and the ten requests give 12 notifications: the approval and the
        // requests #1001 to #1011.
        completeBooking(backend, "ann@example.com");
        for (int i = 0; i < 10; i++) request();
        AppCompatActivity screen = show(NotificationFragment.newInstance());
        RecyclerView list = screen.findViewById(R.id.rvNotifications);
        // Two pages of 10: the approval, then the requests #1001 to #1011, newest first.
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("New booking request #1011", row(list, 0));
        // The last row is scrolled into view so that its holder is bound and can be read.
        list.scrollToPosition(11);
        idleUntil(() -> list.findViewHolderForAdapterPosition(11) != null);
        assertEquals("Your account has been approved", row(list, 11));

        // This request (#1012) comes after the list was loaded, so only a refresh can show it.
        request();
        list.scrollToPosition(0);
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        pullToRefresh(screen.findViewById(R.id.swipeRefreshLayout));
        idleUntil(() -> "New booking request #1012".equals(row(list, 0)));
        assertEquals("New booking request #1012", row(list, 0));
        // The refresh reloads from the first page, so the count reaches 13 (12 plus #1012) only
        // after scrolling down fetches the next page.
        list.scrollToPosition(9);
        idleUntil(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(13, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);

        // Opens the two top rows, #1012 then #1011; each tap starts NotifContentActivity, which is
        // built from the started intent.
        for (int i = 0; i < 2; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.llBackground).performClick();
            Activity content = Robolectric.buildActivity(NotifContentActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            assertEquals("New booking request #" + (1012 - i), ((TextView) content.findViewById(R.id.tvMessage)).getText().toString());
            assertFalse(((TextView) content.findViewById(R.id.tvDate)).getText().toString().isEmpty());
        }
        // Opening the list marked all it had read (#1012 came later).
        RecyclerView again = show(NotificationFragment.newInstance()).findViewById(R.id.rvNotifications);
        idleUntil(() -> row(again, 1) != null);
        // Row 1 (#1011) is read, and its unread marker is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, again.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgNotification).getVisibility());
    }

    @Test
    public void anExpiredSessionClearsTheStoreAndGoesBackToLogIn() throws Exception {
        signUpAndLogIn(backend, "ann@example.com");
        // The session ends on the server while the app still stores its token and user.
        endSessionElsewhere();
        AppCompatActivity screen = show(NotificationFragment.newInstance());
        // The screen's first restart must already have cleared the token and the user data.
        Intent restart = next(screen);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertNull(CommonData.getAccessToken());
        assertNull(CommonData.getUserData());
        // Both of the screen's requests restart the app; the splash then opens the log-in.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // The intent is kept in a one-element array so the lambda can assign it.
        Intent[] login = new Intent[1];
        // Both requests start the splash again, so intents equal to the restart or aimed at its
        // component are skipped until the log-in start appears.
        idleUntil(() -> (login[0] = shadowOf(splash).getNextStartedActivity()) != null && !login[0].equals(restart)
                && !login[0].getComponent().equals(restart.getComponent()));
        assertEquals(LogInActivity.class.getName(), login[0].getComponent().getClassName());
    }

    /**
     * Each request uses the same fixed coordinates and delivery fee and names the signed-in
     * driver, adding one more booking-request notification.
     */
    private void request() {
        backend.requestBooking(Map.of("pickupLat", "19.43", "pickupLng", "-99.13", "deliveryLat", "19.45", "deliveryLng", "-99.16",
                "deliveryFee", "45", "driverEmail", "ann@example.com"));
    }

    /**
     * Returns null when the position has no bound holder or when the row has no tvContent, so
     * callers can poll until the row appears.
     */
    private static String row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView content = holder == null ? null : holder.itemView.findViewById(R.id.tvContent);
        return content == null ? null : content.getText().toString();
    }

    /** Where a released pull ends: SwipeRefreshLayout calls the screen's refresh listener (its drag animation does not run here). */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }
}
