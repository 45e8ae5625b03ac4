/*
 * Drives the app's Firebase messaging service with hand-built RemoteMessage data and checks what
 * it leaves behind: the posted notification, its intents and channel, stored notification and
 * booking data, and dialogs or screen changes when a screen is open. push builds a new service for
 * each message and calls onMessageReceived directly, so notification checks can follow at once.
 * Dialogs on an open screen need the main looper to run first. posted reads only notification id
 * 0, so the tests rely on each message being posted under that id.
 */
package com.pelvenor.sp.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.Drivers;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.changepassword.ChangePasswordActivity;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends AppTest {

    private Application app;

    @Before
    public void application() {
        app = RuntimeEnvironment.getApplication();
    }

    /** A message from Firebase, with these data pairs, as the messaging service gets it. */
    public static void push(String... pairs) {
        Bundle data = new Bundle();
        // Arguments are read two at a time as key then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) data.putString(pairs[i], pairs[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void cancelledBookingOnOpenScreenNotifiesAndAsksToGoHome() throws Exception {
        // The stored user gets an active booking so that the cancellation can be seen clearing it
        // at the assertNull below.
        LoginResponse user = new LoginResponse();
        user.setActiveBooking(new ActiveBooking());
        CommonData.saveUserData(user);
        // ChangePasswordActivity is simply a screen in front when the push arrives; the test
        // expects it to finish and give way to HomeActivity.
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                ChangePasswordActivity.callingIntent(app)).setup().get();

        push("notificationType", "CANCEL_BOOKING", "messageToDisplay", "The customer cancelled order #1001");
        // The dialog appears only after the main looper runs, so the test polls for it, for at
        // most 10 s.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals("The customer cancelled order #1001", shadowOf(posted()).getContentText());
        // The cast relies on the service showing an androidx AlertDialog, whose message sits in
        // android.R.id.message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The customer cancelled order #1001", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(CommonData.getUserData().getActiveBooking());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted, so the activity start is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bookingRequestInBackgroundIsStoredAndItsAcceptOpensSplash() {
        // info holds JSON whose pushData is itself a JSON string, hence the doubled escaping. The
        // pickup coordinates are listed longitude first: -99.13, then 19.43.
        push("notificationType", "NEW_BOOKING_REQUEST", "messageToDisplay", "New request: Shop, $45",
                "info", "{\"pushData\":\"{\\\"_id\\\":\\\"b1\\\",\\\"pickupCoordinates\\\":{\\\"coordinates\\\":[-99.13,19.43]}}\"}");

        Notification n = posted();
        assertEquals("New request: Shop, $45", shadowOf(n).getContentText());
        // actions[0] is the Accept action, and getSavedIntent returns the intent its PendingIntent
        // wraps.
        Intent accept = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), accept.getComponent().getClassName());
        assertEquals("YES", accept.getStringExtra("action"));
        assertEquals("NEW_BOOKING_REQUEST", accept.getBundleExtra("data").getString("notificationType"));
        // The request is also kept in CommonData, so it can still be found after the notification
        // is gone.
        assertEquals("NEW_BOOKING_REQUEST", CommonData.getNotification().get("notificationType"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel sound is the raw resource URI built from the package name and the
        // notification_alert resource id.
        assertEquals("android.resource://com.pelvenor.sp/" + R.raw.notification_alert,
                manager.getNotificationChannel("default_02").getSound().toString());

        // A later request, even one whose info can't be read, is notified, and its tap and Accept carry it.
        push("notificationType", "NEW_BOOKING_REQUEST", "messageToDisplay", "New request: Bar, $30", "info", "{}");
        // The second request's info is "{}", with no pushData, yet it must still be posted.
        n = posted();
        assertEquals("New request: Bar, $30", shadowOf(n).getContentText());
        // Both the tap and the Accept intent must carry this message's data, not the earlier
        // request's.
        assertEquals("New request: Bar, $30", shadowOf(n.contentIntent).getSavedIntent().getBundleExtra("data").getString("messageToDisplay"));
        assertEquals("New request: Bar, $30", shadowOf(n.actions[0].actionIntent).getSavedIntent().getBundleExtra("data").getString("messageToDisplay"));
    }

    @Test
    public void tokenMadeForThisDeviceGoesWithTheSession() throws Exception {
        // An off-duty driver is enough; the test is about the device token, not about tracking.
        Drivers.signIn(backend, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the record in place; the wait only ensures the splash has
        // finished its work before the token is read.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        // The token must have the "fcm-" form, and it must equal the device token in the stored
        // driver data, so the splash must both save the token and send it with the session.
        assertTrue(CommonData.getFcmToken().startsWith("fcm-"));
        assertEquals(CommonData.getFcmToken(), CommonData.getUserData().getDriver().getDeviceToken());
    }

    @Test
    public void pushWithoutTypeIsShownWithoutCrashing() throws Exception {
        // The push carries no notificationType at all; it must still be posted.
        push("messageToDisplay", "Hello from the office");
        assertEquals("Hello from the office", shadowOf(posted()).getContentText());

        // A second message arrives while a screen is open, which takes the path used for
        // foreground messages.
        Robolectric.buildActivity(ChangePasswordActivity.class, ChangePasswordActivity.callingIntent(app)).setup();
        push("messageToDisplay", "Hello again");
        // Idling runs anything the service posted to the main looper for the open screen before
        // the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello again", shadowOf(posted()).getContentText());
    }
}
