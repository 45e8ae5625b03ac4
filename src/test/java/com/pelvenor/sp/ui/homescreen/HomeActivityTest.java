/*
 * Exercises the home screen of a registered driver against the backend replacement. The screen is
 * built through start from a log-in answer that a test may change locally first. The tests cover
 * the greeting and the earnings and work-balance cards, the notification and duty options, and
 * what going on duty requires. They also cover booking requests that arrive on the socket or by
 * push and are rejected or accepted, the location and battery sent on resume, and the warning for
 * a negative work balance. option finds a row of the options list by its label, which is how tests
 * read the duty and notification states.
 */
package com.pelvenor.sp.ui.homescreen;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.pelvenor.sp.MyApplication;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.earnings.EarningsActivity2;
import com.pelvenor.sp.ui.homescreen.map.MapFragment;
import com.pelvenor.sp.ui.homescreen.map.NoActiveBookingFragment;
import com.pelvenor.sp.ui.homescreen.mobileverification.MobileVerificationActivity;
import com.pelvenor.sp.ui.workbalance.WorkBalanceAvtivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import io.socket.client.Socket;

import static com.pelvenor.sp.fcm.MyFirebaseMessagingServiceTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends HomeTest {

    /** The home option with this label, or null. */
    private static View option(HomeActivity home, int label) {
        RecyclerView options = home.findViewById(R.id.rvOptions);
        // The null check lets callers poll before the list exists. Only rows the RecyclerView has
        // laid out are searched.
        for (int i = 0; options != null && i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            // Compares against the label's current string, so a label change in resources needs no
            // change here.
            if (((TextView) row.findViewById(R.id.tvTitle)).getText().toString().equals(home.getString(label))) return row;
        }
        return null;
    }

    @Test
    public void homeShowsTheDriversNameEarningsAndWorkBalance() throws Exception {
        register(true);
        LoginResponse user = fetch();
        // These values are set only in the local log-in answer before start, so the screen shows
        // them although the server never held them.
        user.getDriver().setAccountingType("NEW");
        user.getDriver().setWorkBalance(8.5);
        user.getDriver().setTotalPay(45.5);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Turned off so that the notifications option starts in its inactive state.
        shadowOf(notifications).setNotificationsEnabled(false);
        HomeActivity home = start(user);

        assertEquals("Hola, Ana", text(home, R.id.tvName));
        assertEquals("$45.50 usd", text(home, R.id.tvEarnings));
        assertEquals("$8.50 usd", text(home, R.id.tvWorkBalance));

        // The notifications option opens the settings; back from turning them on, it shows them on.
        option(home, R.string.txt_inactive_notifications).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(notifications).setNotificationsEnabled(true);
        // Pausing and resuming the controller makes the screen read the notification setting
        // again.
        screen.pause().resume();
        idleUntil(() -> option(home, R.string.txt_active_notifications) != null);
        assertTrue(option(home, R.string.txt_active_notifications) != null);

        // The earnings card opens this week's earnings; the picture opens my profile.
        View tab = home.getSupportFragmentManager().findFragmentById(R.id.llContainer).requireView();
        // The card lives in the fragment in llContainer, so it is found through that fragment's
        // view.
        tab.findViewById(R.id.llEarnings).performClick();
        Intent earnings = shadowOf(home).getNextStartedActivity();
        assertEquals(EarningsActivity2.class.getName(), earnings.getComponent().getClassName());
        EarningsActivity2 week = Robolectric.buildActivity(EarningsActivity2.class, earnings).setup().get();
        idleUntil(() -> text(week, R.id.earningsValue).length() > 0);
        // The week's total is empty until the screen's request returns, hence the wait above.
        assertEquals("0.00", text(week, R.id.earningsValue)); // nothing delivered yet

        tab.findViewById(R.id.imgProfile).performClick();
        // The profile fragment is added asynchronously, so the test waits for its tag.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("my_profile_fragment") != null);
        View profile = home.getSupportFragmentManager().findFragmentByTag("my_profile_fragment").requireView();
        assertEquals(home.getString(R.string.title_my_profile), text(home, R.id.tvTitle));
        // The profile shows the full name "Ana Paz", while the greeting above used only the first
        // name.
        assertEquals("Ana Paz", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void goingOnDutyBringsRequestsAndGoingOffDutyStopsThem() throws Exception {
        register(true);
        HomeActivity home = start(fetch());

        option(home, R.string.txt_offline).performClick();
        // The label flips only after the server has answered, so the wait keys on the online
        // label.
        idleUntil(() -> option(home, R.string.txt_online) != null);
        assertTrue(fetch().isOnDutyFlag());
        // The request is sent only once the backend sees this driver listening on the socket.
        idleUntil(() -> backend.listening(EMAIL));
        sendRequest("Tacos");
        // Rejecting closes the dialog, so the later request is judged on its own.
        dialogWith(R.id.btnReject).findViewById(R.id.btnReject).performClick();

        option(home, R.string.txt_online).performClick();
        idleUntil(() -> option(home, R.string.txt_offline) != null);
        assertFalse(fetch().isOnDutyFlag());
        // Off duty, sendRequest yields no booking id.
        assertNull(sendRequest("Pizza"));
    }

    @Test
    public void goingOnDutyNeedsAVerifiedPhoneGpsAndBackgroundLocation() throws Exception {
        register(false);
        HomeActivity home = start(fetch());
        // Discards what the screen started during setup, so the next read sees only what the duty
        // tap starts.
        shadowOf(home).getNextStartedActivity();

        option(home, R.string.txt_offline).performClick();
        // Without a verified phone, the tap opens mobile verification instead of going on duty.
        assertEquals(MobileVerificationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        call("PUT", "/driver/validateOTP?validated=true", "");
        // The refreshed answer with the verified phone is saved where the screen reads the driver.
        CommonData.saveUserData(fetch());
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the tap shows the force-GPS message instead of going on duty.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        option(home, R.string.txt_offline).performClick();
        Dialog gps = dialogWith(R.id.tvMessage);
        assertEquals(home.getString(R.string.msg_allow_location_settings_force_gps), text(gps, R.id.tvMessage));
        // Dismissed so the next dialog lookup cannot find this one.
        gps.dismiss();

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        option(home, R.string.txt_offline).performClick();
        // With GPS on but background location denied, the tap asks for that permission. The server
        // still has the driver off duty.
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(fetch().isOnDutyFlag());
    }

    @Test
    public void requestsArriveOnTheSocketAndAreRejectedOrAccepted() throws Exception {
        register(true);
        // On duty is set on the server before start, so the screen starts listening at once.
        call("PUT", "/driver/duty?onDutyFlag=true", "");
        HomeActivity home = start(fetch());
        idleUntil(() -> backend.listening(EMAIL));
        // One listener for requests, however often the map tab refreshes the driver.
        Socket socket = ((MyApplication) home.getApplication()).getSocket();
        assertEquals(1, socket.listeners("newBookingRequest").size());
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Tab 1 shows NoActiveBookingFragment while there is no booking. Returning to tab 0 is the
        // refresh that the second count checks.
        tabs.getTabAt(1).select();
        // Idling the main looper commits the tab's fragment transaction before the container is
        // inspected.
        shadowOf(home.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.llContainer) instanceof NoActiveBookingFragment);
        tabs.getTabAt(0).select();
        shadowOf(home.getMainLooper()).idle();
        assertEquals(1, socket.listeners("newBookingRequest").size());

        sendRequest("Tacos");
        Dialog first = dialogWith(R.id.btnReject);
        assertEquals("Tacos", text(first, R.id.tvBusinessName));
        // The fee is formatted with a space after the sign and two decimals.
        assertEquals("$ 45.00", text(first, R.id.tvDeliveryFee));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        // A notification is posted along with the dialog. Its content intent carries the type in
        // the data bundle.
        assertEquals(1, notifications.size());
        assertEquals("NEW_BOOKING_REQUEST", shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent()
                .getBundleExtra("data").getString("notificationType"));
        first.findViewById(R.id.btnReject).performClick();
        // Polls the server until the rejection has cleared the active request.
        idleUntil(() -> holds(() -> fetch().getActiveBookingRequest() == null));
        assertNull(fetch().getActiveBookingRequest());

        String second = sendRequest("Pizza");
        // The first dialog stays the latest until the second request's dialog appears, so the wait
        // keys on a different one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != first);
        Dialog request = dialogWith(R.id.btnAccept);
        // The notification's tap and Accept carry this request, not the first.
        Notification shown = notifications.getNotification(0);
        // Both the content intent and the first action's intent must carry the second request's id
        // in their info.
        assertTrue(shadowOf(shown.contentIntent).getSavedIntent().getBundleExtra("data").getString("info").contains(second));
        assertTrue(shadowOf(shown.actions[0].actionIntent).getSavedIntent().getBundleExtra("data").getString("info").contains(second));
        request.findViewById(R.id.btnAccept).performClick();
        // Accepting replaces the container's fragment with the map.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.llContainer) instanceof MapFragment);
        assertEquals(second, CommonData.getUserData().getActiveBooking().getId());
        // The local answer and the server both reflect the acceptance.
        assertEquals("ACCEPTED", fetch().getActiveBooking().getStatusText());

        // A closed home screen stops listening on the application's socket.
        screen.destroy();
        // Checked on the same socket object taken from the application before the destroy.
        assertFalse(socket.hasListeners("newBookingRequest"));
    }

    @Test
    public void aPushedRequestOpensTheRequestDialogAndChatMessagesCountOnTheMap() throws Exception {
        register(true);
        call("PUT", "/driver/duty?onDutyFlag=true", "");
        String id = sendRequest("Tacos"); // before the home screen's socket is there: only its push reaches the app
        HomeActivity home = start(fetch());
        // The push payload is rebuilt from the server's booking. Four fields are copied into
        // request, which is serialized into pushData, which is serialized into info: JSON inside a
        // JSON string.
        JsonObject booking = backend.booking(id), request = new JsonObject(), info = new JsonObject();
        for (String key : new String[]{"_id", "paymentMethod", "businessName", "deliveryFee"}) request.add(key, booking.get(key));
        info.addProperty("pushData", request.toString());

        push("notificationType", "NEW_BOOKING_REQUEST", "messageToDisplay", "New booking request", "info", info.toString());
        // The push alone opens the request dialog, since the request was sent before the screen
        // was listening.
        Dialog dialog = dialogWith(R.id.btnAccept);
        assertEquals("Tacos", text(dialog, R.id.tvBusinessName));
        dialog.findViewById(R.id.btnAccept).performClick();
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.llContainer) instanceof MapFragment);
        assertEquals(id, CommonData.getUserData().getActiveBooking().getId());
        assertEquals("ACCEPTED", fetch().getActiveBooking().getStatusText());

        // Back to the home tab before the chat pushes.
        home.findViewById(R.id.tvHome).performClick();
        shadowOf(home.getMainLooper()).idle();
        push("notificationType", "NEW_MESSAGE", "messageToDisplay", "Luis: ya voy");
        push("notificationType", "NEW_MESSAGE", "messageToDisplay", "Luis: gracias");
        shadowOf(home.getMainLooper()).idle();
        // Two NEW_MESSAGE pushes raise the counter to 2.
        assertEquals("2", text(home, R.id.tvCounter));

        // A request pushed as flat string extras shows its fee too.
        push("notificationType", "NEW_BOOKING_REQUEST", "messageToDisplay", "New booking request", "_id", "5f0c0ffee",
                "billedDistance", "2.5", "driverEarning", "40", "deliveryFee", "45");
        // Flat extras carry deliveryFee 45 directly, without info, and the fee still shows as $
        // 45.00.
        assertEquals("$ 45.00", text(dialogWith(R.id.tvDeliveryFee), R.id.tvDeliveryFee));
    }

    @Test
    public void resumingSendsTheLocationAndBatteryOnTheSocket() throws Exception {
        register(true);
        call("PUT", "/driver/duty?onDutyFlag=true", "");
        // A sticky broadcast is read by later receivers. Level 45 of scale 50 is 90 percent, the
        // battery value expected on the socket.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        HomeActivity home = start(fetch());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.41);
        here.setLongitude(-99.11);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        // Delivers the fix to the screen's listeners on the location manager.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The location reaches the backend asynchronously, so the test waits for the driver's
        // entry.
        idleUntil(() -> backend.driverLocations().has(EMAIL));
        JsonObject sent = backend.driverLocations().getAsJsonObject(EMAIL);
        assertEquals(19.41, sent.get("latitude").getAsDouble(), 1e-9);
        assertEquals(90, sent.get("battery").getAsInt());
        // The same fix is also saved locally.
        assertEquals(-99.11, CommonData.getLocation().getLongitude(), 1e-9);
    }

    @Test
    public void openingOnDutyWithAWorkBalanceBelowMinusTenWarns() throws Exception {
        register(true);
        call("PUT", "/driver/duty?onDutyFlag=true", "");
        LoginResponse user = fetch();
        // A balance of -12 is set in the local answer only; the server's value is unchanged.
        user.getDriver().setWorkBalance(-12);
        HomeActivity home = start(user);

        Dialog warning = dialogWith(R.id.tvMessage);
        assertEquals(home.getString(R.string.txt_work_balance_warning), text(warning, R.id.tvMessage));
        assertEquals(home.getString(R.string.txt_go_to_recharge), text(warning, R.id.btnPositive));
        warning.findViewById(R.id.btnPositive).performClick();
        // The warning's positive button leads to the work-balance screen to recharge.
        assertEquals(WorkBalanceAvtivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
