/*
 * Robolectric tests of the home screen's map tab. Each test registers a phone-verified driver,
 * puts them on duty, and sends requests through the backend replacement, often accepting one as
 * from another device. It then opens HomeActivity with the user fetched from the server. The map
 * is read through shadows that record its markers, camera target and style, with the first marker
 * taken as the destination. The tests step the phase confirmations, answer pending requests,
 * replay a push broadcast, follow the buttons' activities, slide back to cancel and check the
 * low-balance notification, comparing the screen, the stored user and the server's status text.
 */
package com.pelvenor.sp.ui.homescreen.map;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.model.PickupCoordinates;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.homescreen.HomeTest;
import com.pelvenor.sp.ui.homescreen.checkout.CheckoutActivity;
import com.pelvenor.sp.ui.homescreen.note.BookingNotesActivity;
import com.pelvenor.sp.ui.homescreen.proof.ProofDeliveryActivity;
import com.pelvenor.sp.ui.homescreen.reference.AddressReferenceActivity;
import com.pelvenor.sp.ui.homescreen.steps.BookingStepsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;
import java.util.Map;

import host.ShadowMaps.ShadowGoogleMap;
import host.ShadowMaps.ShadowMarker;
import host.ShadowMaps.ShadowSupportMapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest extends HomeTest {

    /**
     * The same pickup and delivery points that sendRequest sends.
     */
    private static final LatLng PICKUP = new LatLng(19.43, -99.13), DELIVERY = new LatLng(19.45, -99.16);

    /** The driver on duty with a request accepted on the server, and the home screen opened on its map. */
    private HomeActivity startWithAcceptedBooking(String... otherRequests) throws Exception {
        // Duty is switched on before any request is sent, since sendRequest returns null for a
        // request offered to nobody.
        register(true);
        call("PUT", "/driver/duty?onDutyFlag=true", "");
        String id = sendRequest("Tacos");
        // Extra requests follow the first and are never accepted, so they stay pending beside the
        // accepted one.
        for (String business : otherRequests) sendRequest(business);
        accept(id);
        HomeActivity home = start(fetch());
        // Waits until the map exists and has drawn at least the destination marker.
        idleUntil(() -> mapOf(home) != null && !mapOf(home).markers.isEmpty());
        return home;
    }

    private static MapFragment mapFragment(HomeActivity home) {
        // The map tab lives in the home screen's llContainer.
        return (MapFragment) home.getSupportFragmentManager().findFragmentById(R.id.llContainer);
    }

    /** What the map of the map tab recorded, or null before it is ready. */
    private static ShadowGoogleMap mapOf(HomeActivity home) {
        MapFragment fragment = mapFragment(home);
        // Null until the fragment is attached and has built its view; callers poll through
        // idleUntil.
        if (fragment == null || fragment.getView() == null) return null;
        SupportMapFragment map = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        // The GoogleMap the support fragment handed out, unwrapped to the shadow that records what
        // the app drew.
        return Shadow.extract(((ShadowSupportMapFragment) Shadow.extract(map)).getMap());
    }

    private static ShadowMarker destination(HomeActivity home) {
        // The first marker, which moves from the pickup to the delivery as the phases advance.
        return Shadow.extract(mapOf(home).markers.get(0));
    }

    private String status(String bookingId) {
        // The text status, such as ACCEPTED or COMPLETED, read straight from the backend
        // replacement.
        return backend.booking(bookingId).get("statusText").getAsString();
    }

    @Test
    public void driverTakesTheBookingThroughEachPhaseToCheckout() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(19.41);
        here.setLongitude(-99.11);
        // Stored before the screen opens; the camera latitude checked below, 19.42, lies midway
        // between this 19.41 and the pickup's 19.43.
        CommonData.saveLocation(here);
        HomeActivity home = startWithAcceptedBooking();
        String id = CommonData.getUserData().getActiveBooking().getId();

        assertEquals(PICKUP, destination(home).position);
        assertEquals(R.mipmap.ic_pickup, destination(home).icon);
        assertEquals(home.getString(R.string.go_to), text(home, R.id.tvToDo));
        idleUntil(() -> mapOf(home).cameraTarget != null);
        assertEquals(19.42, mapOf(home).cameraTarget.latitude, 0.001);
        // A style was applied, given as a JSON array.
        assertTrue(mapOf(home).styleJson.startsWith("["));

        String[] phases = {"ARRIVED_AT_PICKUP", "WAY_TO_DELIVER", "ARRIVED_AT_DELIVERY"};
        // Parallel to phases: the to-do text expected after each confirmed phase.
        int[] toDo = {R.string.pay_or_pickup, R.string.go_to, R.string.deliver_to};
        for (int i = 0; i < phases.length; i++) {
            home.findViewById(R.id.ivNextStatus).performClick();
            Dialog confirm = dialogWith(R.id.btnContinue);
            // Only the first confirmation's phase text is checked.
            if (i == 0) assertEquals(home.getString(R.string.text_phase_accepted_confirm), text(confirm, R.id.tvPhaseStep));
            confirm.findViewById(R.id.btnContinue).performClick();
            String phase = phases[i];
            // Waits for the stored booking to reach the phase, then the server must agree.
            idleUntil(() -> phase.equals(CommonData.getUserData().getActiveBooking().getStatusText()));
            assertEquals(phase, status(id));
            assertEquals(home.getString(toDo[i]), text(home, R.id.tvToDo));
        }
        // Once at the delivery, the destination marker sits on DELIVERY with the delivery icon.
        assertEquals(DELIVERY, destination(home).position);
        assertEquals(R.mipmap.ic_delivery, destination(home).icon);

        // The fourth confirmation completes the booking and starts checkout.
        home.findViewById(R.id.ivNextStatus).performClick();
        dialogWith(R.id.btnContinue).findViewById(R.id.btnContinue).performClick();
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(CheckoutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("COMPLETED", status(id));
    }

    @Test
    public void aPendingRequestOnTheMapTabIsRejectedFromItsList() throws Exception {
        HomeActivity home = startWithAcceptedBooking("Pizza");
        // The Pizza request is the pending one beside the accepted booking.
        String pending = CommonData.getUserData().getActiveBookingRequest().getBookingId().getId();

        // Rejecting takes the request off the driver's list but leaves the booking itself PENDING
        // on the server.
        dialogWith(R.id.btnNegative).findViewById(R.id.btnNegative).performClick();
        // holds turns fetch's checked exceptions into an assertion failure inside the polling.
        idleUntil(() -> holds(() -> fetch().getActiveBookingRequest() == null));
        assertNull(fetch().getActiveBookingRequest());
        assertEquals("PENDING", status(pending));
    }

    @Test
    public void theDrawersHomeOpensTheMapWhoseListAcceptsAPendingRequest() throws Exception {
        register(true);
        call("PUT", "/driver/duty?onDutyFlag=true", "");
        String id = sendRequest("Tacos");
        // Here the request is only pending when the screen opens; nothing is accepted beforehand.
        HomeActivity home = start(fetch());

        home.findViewById(R.id.tvHome).performClick();
        // The positive button of the list's dialog accepts the request.
        dialogWith(R.id.btnPositive).findViewById(R.id.btnPositive).performClick();
        idleUntil(() -> CommonData.getUserData().getActiveBooking() != null);
        assertEquals("ACCEPTED", status(id));
        assertEquals(home.getString(R.string.go_to), text(home, R.id.tvToDo));
    }

    @Test
    public void aPushReloadsTheMapInThePhaseTheServerHas() throws Exception {
        HomeActivity home = startWithAcceptedBooking();
        String id = CommonData.getUserData().getActiveBooking().getId();
        // The server reaches the pickup while the screen still shows the accepted phase.
        call("PUT", "/driver/updateBookingStatus", "bookingID=" + id + "&bookingCurrentStatus=2&bookingCurrentStatusText=ARRIVED_AT_PICKUP");

        // A local notification_received broadcast of type ARRIVED_AT_PICKUP makes the map reload
        // from the server.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("notification_received").putExtra("notificationType", "ARRIVED_AT_PICKUP"));
        // The map fragment must have a view again before its text is read.
        idleUntil(() -> mapFragment(home).getView() != null && home.getString(R.string.pay_or_pickup).equals(text(home, R.id.tvToDo)));
        assertEquals(home.getString(R.string.pay_or_pickup), text(home, R.id.tvToDo));
        // The stored booking now holds status 2, taken from the server.
        assertEquals(2, CommonData.getUserData().getActiveBooking().getCurrentStatus());
    }

    @Test
    public void aBookingWithoutPickupCoordinatesOpensItsMapWithoutTheirMarker() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(19.41);
        here.setLongitude(-99.11);
        CommonData.saveLocation(here);
        register(true);
        call("PUT", "/driver/duty?onDutyFlag=true", "");
        accept(sendRequest("Tacos"));
        LoginResponse user = fetch();
        // An empty PickupCoordinates replaces the server's, only in the user handed to the screen.
        user.getActiveBooking().setPickupCoordinates(new PickupCoordinates());
        HomeActivity home = start(user);

        // Waits for the style in place of markers, since none are expected.
        idleUntil(() -> mapOf(home) != null && mapOf(home).styleJson != null);
        assertEquals(home.getString(R.string.go_to), text(home, R.id.tvToDo));
        assertTrue(mapOf(home).markers.isEmpty());
    }

    @Test
    public void theProofButtonAtTheDeliveryOpensTheProofScreenWhileNoProofIsRecorded() throws Exception {
        register(true);
        call("PUT", "/driver/duty?onDutyFlag=true", "");
        // Built without sendRequest so the request can ask for a photo proof of delivery.
        String id = backend.requestBooking(new HashMap<>(Map.of("pickupLat", "19.43", "pickupLng", "-99.13", "deliveryLat", "19.45",
                "deliveryLng", "-99.16", "deliveryFee", "45", "proofOfDeliveryType", "PHOTO"))).get("bookingId").getAsString();
        accept(id);
        String[] phases = {"ARRIVED_AT_PICKUP", "WAY_TO_DELIVER", "ARRIVED_AT_DELIVERY"};
        // Statuses 2, 3 and 4 are paired with the phases, so the booking is at the delivery before
        // the screen opens.
        for (int i = 0; i < phases.length; i++)
            call("PUT", "/driver/updateBookingStatus", "bookingID=" + id + "&bookingCurrentStatus=" + (i + 2) + "&bookingCurrentStatusText=" + phases[i]);
        // The server's way of saying that no proof is recorded yet.
        JsonObject data = call("POST", "/user/accessTokenLogin", "deviceType=ANDROID").getAsJsonObject("data");
        data.getAsJsonObject("activeBooking").addProperty("proofOfDelivery", "");
        // The edited JSON becomes the user the screen starts with.
        HomeActivity home = start(new Gson().fromJson(data, LoginResponse.class));
        idleUntil(() -> mapOf(home) != null);
        while (shadowOf(home).getNextStartedActivity() != null) ;

        // The loop above drained the activities started while the screen opened, so the next one
        // is the proof button's.
        home.findViewById(R.id.ivProofPhoto).performClick();
        assertEquals(ProofDeliveryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slidingBackCancelsTheBookingWithTheReasonChosen() throws Exception {
        HomeActivity home = startWithAcceptedBooking();
        String id = CommonData.getUserData().getActiveBooking().getId();

        View slider = home.findViewById(R.id.stuButtonReverse);
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // Touch down near the right end, half the height in from the edges; for a slider 600 wide
        // and 100 high that is x 550, y 50.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() - y, y, 0));
        // Lifted at x 0, 300 ms later: one swipe across the whole slider toward its start.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 0, y, 0));
        dialogWith(R.id.btnCustomerRequest).findViewById(R.id.btnCustomerRequest).performClick();

        // Waits for the server to record the driver's cancellation.
        idleUntil(() -> "CANCELLED_BY_DRIVER".equals(status(id)));
        assertEquals("CUSTOMER_REQUEST", backend.booking(id).get("reasonForRejection").getAsString());
        // The cancellation is reported in a message dialog.
        assertEquals("Booking cancelled", text(dialogWith(android.R.id.message), android.R.id.message));
        // With no active booking left, the info button is gone.
        assertEquals(View.GONE, home.findViewById(R.id.ivInfo).getVisibility());
    }

    @Test
    public void theBookingsButtonsOpenDetailsStepsReferenceDialerAndNavigation() throws Exception {
        HomeActivity home = startWithAcceptedBooking();

        // Notes open in BookingNotesActivity.
        home.findViewById(R.id.ivInfo).performClick();
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(BookingNotesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tvCall).performClick();
        // The dialer gets the customer mobile that sendRequest sent.
        assertEquals("tel:+52 5511112222", shadowOf(home).getNextStartedActivity().getData().toString());
        home.findViewById(R.id.ivPlay).performClick();
        // Navigation goes to the pickup through a maps URL while the booking is accepted.
        assertEquals("http://maps.google.com/maps?daddr=19.43,-99.13", shadowOf(home).getNextStartedActivity().getData().toString());

        home.findViewById(R.id.tvWhatToDo).performClick();
        // Built from the intent the home screen started, so it gets the extras the map tab sent.
        BookingStepsActivity steps = Robolectric.buildActivity(BookingStepsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(home.getString(R.string.text_wtd_accepted), text(steps, R.id.tvWtd));
        // In the accepted phase the steps screen's header takes the pickup and delivery colour.
        assertEquals(home.getColor(R.color.pickup_deliver_color), ((ColorDrawable) steps.findViewById(R.id.llTop).getBackground()).getColor());
        home.findViewById(R.id.tvReference).performClick();
        AddressReferenceActivity reference = Robolectric.buildActivity(AddressReferenceActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The pickup references that sendRequest sent.
        assertEquals("Puerta azul", text(reference, R.id.etReference));
    }

    @Test
    public void aWorkBalanceBelowOneOnTheMapNotifiesToRecharge() throws Exception {
        register(true);
        call("PUT", "/driver/duty?onDutyFlag=true", "");
        accept(sendRequest("Tacos"));
        LoginResponse user = fetch();
        user.getDriver().setAccountingType("NEW");
        // Only the local user is given the NEW accounting type and a balance of 0.5, below one.
        user.getDriver().setWorkBalance(0.5);
        HomeActivity home = start(user);

        idleUntil(() -> mapFragment(home) != null);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, posted on channel default_03.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("default_03", shadowOf(notifications).getAllNotifications().get(0).getChannelId());
    }
}
