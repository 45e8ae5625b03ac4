/*
 * Drives the tracking library through its static DorriBex calls, with most tests starting from a
 * freshly created user. Every call gets a new Answer to catch its callback. await idles until a
 * value or an error arrives and turns a library error into a test failure. Device conditions are
 * faked through Robolectric shadows: fix pushes a GPS location one second after the last, online
 * switches the active network, and runStartedService creates and starts the location service the
 * library asked for, because Robolectric only records started services. Broadcasts the library
 * sends the app are read back with lastBroadcast.
 */
package com.dorribex.lib;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.dorribex.lib.callback.DorriBexActiveTripsCallback;
import com.dorribex.lib.callback.DorriBexCallback;
import com.dorribex.lib.callback.DorriBexCreateTripCallback;
import com.dorribex.lib.callback.DorriBexDeleteTripCallback;
import com.dorribex.lib.callback.DorriBexLocationCallback;
import com.dorribex.lib.callback.DorriBexLogoutCallback;
import com.dorribex.lib.callback.DorriBexSyncTripCallback;
import com.dorribex.lib.callback.DorriBexTripCallback;
import com.dorribex.lib.callback.DorriBexTripDetailCallback;
import com.dorribex.lib.callback.DorriBexTripStatusCallback;
import com.dorribex.lib.callback.DorriBexTripSummaryCallback;
import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.DorriBexTrip;
import com.dorribex.lib.models.DorriBexTripStatus;
import com.dorribex.lib.models.DorriBexUser;
import com.dorribex.lib.models.createtrip.DorriBexCreateTrip;
import com.dorribex.lib.models.gettrip.DorriBexTripDetail;
import com.dorribex.lib.models.gettrip.Events;
import com.dorribex.lib.models.tripsummary.DorriBexTripSummary;
import com.dorribex.lib.models.tripsummary.Route;
import com.dorribex.lib.service.DorriBexLocationService;
import com.dorribex.lib.service.DorriBexService;
import com.pelvenor.sp.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the tracking library, called as the app would call DorriBex (initialised by MyApplication), against
 * the backend replacement's /v3 API and the AWS IoT stand-in; locations are set on the platform LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DorriBexTest extends AppTest {

    /**
     * Set anew before each test, since the shadows used by the helpers belong to the current
     * test's application.
     */
    private Application app;

    /** Stands for the caller: keeps what a library callback was given. */
    public static class Answer implements DorriBexCallback, DorriBexCreateTripCallback, DorriBexTripCallback, DorriBexTripSummaryCallback,
            DorriBexTripDetailCallback, DorriBexActiveTripsCallback, DorriBexLocationCallback, DorriBexTripStatusCallback,
            DorriBexSyncTripCallback, DorriBexDeleteTripCallback, DorriBexLogoutCallback {
        /**
         * Written by whichever callback fires. Tests read it directly or through await, which
         * casts it to the type the call promises.
         */
        public Object value;
        /**
         * Set only by onFailure. A non-null error with a null value is how a rejected call shows
         * up.
         */
        public DorriBexError error;

        /**
         * One overload per success type of the implemented callback interfaces. All of them store
         * into the same field, so an Answer serves a single call.
         */
        public void onSuccess(DorriBexUser v) { value = v; }
        public void onSuccess(DorriBexCreateTrip v) { value = v; }
        public void onSuccess(String v) { value = v; }
        public void onSuccess(DorriBexTripSummary v) { value = v; }
        public void onSuccess(DorriBexTripDetail v) { value = v; }
        public void onSuccess(DorriBexTrip v) { value = v; }
        public void onSuccess(DorriBexTripStatus v) { value = v; }
        public void location(Location v) { value = v; }
        public void onFailure(DorriBexError e) { error = e; }
    }

    /** Waits for the answer and gives its value; the library's error fails the test. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Answer answer) throws InterruptedException {
        // The library may answer on another thread or after looper work, so the wait ends on
        // either field.
        idleUntil(() -> answer.value != null || answer.error != null);
        // The error is checked first, so the failure message carries the library's code and
        // message instead of a bare "no answer".
        if (answer.error != null) fail(answer.error.getCode() + ": " + answer.error.getMessage());
        assertNotNull("no answer", answer.value);
        // Unchecked: a wrong target type fails with ClassCastException where the caller assigns
        // the result.
        return (T) answer.value;
    }

    @Before
    public void driverGrantsLocation() {
        app = RuntimeEnvironment.getApplication();
        // Background location is granted too, so tests that track with the app in the background
        // find every location permission held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private DorriBexUser createUser(String id) throws InterruptedException {
        Answer answer = new Answer();
        DorriBex.createUser(id, answer);
        return await(answer);
    }

    /** A GPS fix on the device a second after the last one, 5 m accurate. */
    private void fix(double lat, double lng) throws InterruptedException {
        fix(lat, lng, 5);
    }

    /**
     * The accuracy is in metres, set with setAccuracy. The current-location test sends 200 and
     * then 20 against its threshold.
     */
    private void fix(double lat, double lng, float accuracy) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        // Advancing the main looper's clock before stamping the fix makes each fix's
        // elapsed-realtime stamp one second after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix to every listener registered on the shadowed LocationManager.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs the callbacks that delivery posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives work the library hands to other threads a moment to finish before the test
        // asserts.
        Thread.sleep(5);
    }

    private void online(boolean on) {
        // A null active network reads as offline. Otherwise a connected Wi-Fi network is reported.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the location service the library asked the system to start (since the last call), as the system would. */
    private void runStartedService() {
        Intent started = null;
        // Drains the whole started-service queue and keeps the last start of
        // DorriBexLocationService. Earlier requests are consumed, so the next call sees only
        // starts made after this one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(DorriBexLocationService.class.getName())) started = i;
        assertNotNull("location service started", started);
        // create() then startCommand(flags 0, startId 1) is the lifecycle the system would run for
        // the recorded intent.
        Robolectric.buildService(DorriBexLocationService.class, started).create().startCommand(0, 1);
    }

    /** The last broadcast the library sent the app with this extra, or null. */
    private Intent lastBroadcast(String extra) {
        Intent last = null;
        // Broadcasts are kept in send order, so the last match is the newest.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (i.hasExtra(extra)) last = i;
        return last;
    }

    private String createOnlineTrip() throws InterruptedException {
        Answer created = new Answer();
        // Origin and destination are single points, longitude first, the same order the route
        // coordinates are compared in later.
        DorriBex.createTrip(Collections.singletonList(new Double[]{-99.13, 19.43}), Collections.singletonList(new Double[]{-99.16, 19.45}), false, created);
        return ((DorriBexCreateTrip) await(created)).getId();
    }

    private String tripAction(DorriBexTrackingMode.TripAction action, String tripId) throws InterruptedException {
        Answer answer = new Answer();
        switch (action) {
            case START: DorriBex.startTrip(tripId, "Order 1042", answer); break;
            case PAUSE: DorriBex.pauseTrip(tripId, answer); break;
            case RESUME: DorriBex.resumeTrip(tripId, answer); break;
            case STOP: DorriBex.stopTrip(tripId, answer); break;
            // FORCE_STOP and any other action fall here.
            default: DorriBex.forceStopTrip(tripId, answer);
        }
        // The success string is returned so callers can compare it with "Success".
        return await(answer);
    }

    @Test
    public void createsConnectsAndDescribesTheUser() throws Exception {
        DorriBexUser created = createUser("driver-7");
        // A new user's description is the id it was created with.
        assertEquals("driver-7", created.getDescription());

        DorriBex.setDescription("Ana Ruiz");
        DorriBex.setDeviceToken("fcm-token-1");
        // setDescription and setDeviceToken take no callback. The pause lets their requests
        // complete before getUser reads the user back.
        Thread.sleep(300);
        Answer connected = new Answer();
        DorriBex.getUser(created.getUserId(), connected);
        DorriBexUser user = await(connected);
        assertEquals(created.getUserId(), user.getUserId());
        assertEquals("Ana Ruiz", user.getDescription());
        // The token is also kept on the device and returned without a server call.
        assertEquals("fcm-token-1", DorriBex.getDeviceToken());
    }

    @Test
    public void trackingRunsTheLocationServiceUntilStopped() throws Exception {
        createUser("driver-8");
        DorriBex.startTracking(DorriBexTrackingMode.ACTIVE);
        // Tracking reports as on as soon as it is requested, before the service actually runs.
        assertTrue(DorriBex.isLocationTracking());
        // Without running the service, the fix below would reach no listener.
        runStartedService();
        fix(19.4300, -99.1300);
        Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.hasExtra("location")).findFirst().orElse(null);
        assertNotNull("location broadcast to the app", broadcast);
        assertEquals("MOVING", broadcast.getStringExtra("activity"));

        DorriBex.stopTracking();
        // stopTracking asks the system to stop the service, and the shadow records that request.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("location service stopped", stopped);
        assertEquals(DorriBexLocationService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(DorriBex.isLocationTracking());
    }

    @Test
    public void tripSummaryHoldsThePointsRecordedOnAndOffline() throws Exception {
        createUser("driver-9");
        DorriBex.startTracking(DorriBexTrackingMode.ACTIVE);
        runStartedService();
        // A fix is on record before the trip is created and started.
        fix(19.4300, -99.1300);

        Answer created = new Answer();
        DorriBex.createTrip(Collections.singletonList(new Double[]{-99.13, 19.43}), Collections.singletonList(new Double[]{-99.16, 19.45}), false, created);
        String tripId = ((DorriBexCreateTrip) await(created)).getId();
        assertEquals("Success", tripAction(DorriBexTrackingMode.TripAction.START, tripId));

        Answer active = new Answer();
        DorriBex.activeTrips(false, active);
        DorriBexTrip trips = await(active);
        // The started trip is the only active one, so it is at index 0.
        assertEquals(tripId, trips.getActiveTrips().get(0).getTripId());
        // The active trips go into a bundle as a Serializable, list and all.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(trips);

        // Points are latitude then longitude. Two are sent online, two offline and one after
        // reconnecting, and all five must show up in the summary. The offline ones therefore have
        // to be kept and uploaded later.
        double[][] points = {{19.4310, -99.1310}, {19.4320, -99.1320}, {19.4330, -99.1330}, {19.4340, -99.1340}, {19.4350, -99.1350}};
        fix(points[0][0], points[0][1]);
        fix(points[1][0], points[1][1]);
        online(false);
        fix(points[2][0], points[2][1]);
        fix(points[3][0], points[3][1]);
        online(true);
        fix(points[4][0], points[4][1]);
        assertEquals("Success", tripAction(DorriBexTrackingMode.TripAction.STOP, tripId));

        Answer summary = new Answer();
        DorriBex.getTripSummary(tripId, summary);
        List<List<Double>> route = new ArrayList<>();
        for (Route r : ((DorriBexTripSummary) await(summary)).getRoute()) route.add(r.getCoordinates().getCoordinates());
        // Route coordinates are longitude then latitude, so each point is looked up as (p[1],
        // p[0]).
        for (double[] p : points) assertTrue("route has " + p[0] + "," + p[1] + ": " + route, route.contains(Arrays.asList(p[1], p[0])));

        Answer after = new Answer();
        DorriBex.activeTrips(false, after);
        // Stopping the trip removes it from the active list.
        assertTrue(((DorriBexTrip) await(after)).getActiveTrips().isEmpty());
    }

    @Test
    public void bootRestartsTrackingAndGpsOffIsReported() throws Exception {
        DorriBexUser user = createUser("driver-10");
        // This subscription is what later brings the user-location broadcast checked at the end.
        DorriBex.subscribeUserLocation(user.getUserId());
        DorriBex.startTracking(DorriBexTrackingMode.ACTIVE);
        runStartedService();

        // The boot broadcast goes to the app's receivers. The second runStartedService asserts
        // that tracking asked for the location service again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();

        // The library's own service listens for provider changes, which reach no manifest receiver.
        Robolectric.buildService(DorriBexService.class).create();
        // Turning GPS off alone sends nothing, so the providers-changed broadcast is sent by hand.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idleUntil(() -> lastBroadcast("com.dorribex.android.USER.LOCATION") != null);
        String passive = lastBroadcast("com.dorribex.android.USER.LOCATION").getStringExtra("com.dorribex.android.USER.LOCATION");
        // The broadcast extra is JSON text. The check looks only for the gps_status field set to
        // false.
        assertTrue(passive, passive.contains("\"gps_status\":false"));
    }

    @Test
    public void foregroundOnlyTrackingStopsInTheBackground() throws Exception {
        createUser("driver-11");
        DorriBex.setTrackingInAppState(DorriBexTrackingMode.AppState.FOREGROUND);
        DorriBex.startTracking(DorriBexTrackingMode.ACTIVE);
        // Discards the start caused by startTracking, so the checks below see only starts
        // triggered by the activity.
        shadowOf(app).clearStartedServices();

        // setup() takes the activity through create, start and resume, bringing the app to the
        // foreground.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // peek leaves the intent queued. DorriBexService is started first, and runStartedService
        // then finds the location service behind it.
        assertEquals(DorriBexService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        runStartedService();
        // Stopping the only activity puts the app in the background, where foreground-only
        // tracking has to stop the location service.
        screen.stop();
        assertEquals(DorriBexLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Coming back to the foreground has to start the location service again, which
        // runStartedService asserts.
        screen.start();
        runStartedService();
        assertTrue(DorriBex.isLocationTracking());
    }

    @Test
    public void currentLocationComesAtTheAskedAccuracy() throws Exception {
        Answer current = new Answer();
        DorriBex.getCurrentLocation(DorriBexTrackingMode.DesiredAccuracy.HIGH, 50, current);
        fix(19.50, -99.20, 200);
        // The 200 m fix does not meet HIGH accuracy with 50, so no location is delivered yet.
        assertEquals(null, current.value);
        fix(19.51, -99.21, 20);
        Location location = await(current);
        assertEquals(19.51, location.getLatitude(), 1e-9);
        // The simulated fix sets no speed, so the delivered location has speed 0.
        assertEquals(0, location.getSpeed(), 0);
    }

    @Test
    public void tripPausesResumesAndReportsItsLiveStatusAndEvents() throws Exception {
        createUser("driver-12");
        fix(19.4300, -99.1300);
        String tripId = createOnlineTrip();
        assertEquals("Success", tripAction(DorriBexTrackingMode.TripAction.START, tripId));
        // Starting a trip asks for the location service, which is run here so the following fixes
        // are recorded.
        runStartedService();
        DorriBex.subscribeTripStatus(tripId);
        // 0.01 degrees of latitude north of the start is about 1112 m, which is why the distance
        // checked below exceeds 1000.
        fix(19.4400, -99.1300);
        assertNotNull("live status broadcast", lastBroadcast("com.dorribex.android.USER.TRIPS"));
        Answer status = new Answer();
        DorriBex.getTripStatus(tripId, status);
        DorriBexTripStatus live = await(status);
        assertEquals(19.44, live.getLatitude(), 1e-9);
        assertTrue(live.getDistance() > 1000);
        DorriBex.unSubscribeTripStatus(tripId);
        Intent lastStatus = lastBroadcast("com.dorribex.android.USER.TRIPS");
        fix(19.4500, -99.1300);
        // After unsubscribing, a new fix must not produce a trip-status broadcast, so the newest
        // one is still the same intent.
        assertEquals(lastStatus, lastBroadcast("com.dorribex.android.USER.TRIPS"));

        assertEquals("Success", tripAction(DorriBexTrackingMode.TripAction.PAUSE, tripId));
        assertEquals("Success", tripAction(DorriBexTrackingMode.TripAction.RESUME, tripId));
        assertEquals("Success", tripAction(DorriBexTrackingMode.TripAction.FORCE_STOP, tripId));
        // A force stop ends tracking for the trip and stops the location service.
        assertEquals(DorriBexLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        Answer detail = new Answer();
        DorriBex.getTripDetails(tripId, detail);
        List<String> events = new ArrayList<>();
        for (Events e : ((DorriBexTripDetail) await(detail)).getEvents()) events.add(e.getEvent_type());
        // The events come back in the order the trip went through its states.
        assertEquals(Arrays.asList("started", "paused", "resumed", "ended"), events);
    }

    @Test
    public void localTripRunsOnTheDeviceThenSyncsAndOneIsDeleted() throws Exception {
        createUser("driver-13");
        fix(19.4300, -99.1300);
        Answer created = new Answer();
        // A local trip takes no origin or destination.
        DorriBex.createTrip(null, null, true, created);
        String tripId = ((DorriBexCreateTrip) await(created)).getId();
        assertEquals("Success", tripAction(DorriBexTrackingMode.TripAction.START, tripId));
        runStartedService();
        fix(19.4400, -99.1300);
        // Each fix is about 1.1 km north of the last, so both land in the route as separate
        // points.
        fix(19.4500, -99.1300);
        assertEquals("Success", tripAction(DorriBexTrackingMode.TripAction.STOP, tripId));

        Answer summary = new Answer();
        DorriBex.getTripSummary(tripId, summary);
        List<List<Double>> route = new ArrayList<>();
        for (Route r : ((DorriBexTripSummary) await(summary)).getRoute()) route.add(r.getCoordinates().getCoordinates());
        assertTrue(route.toString(), route.contains(Arrays.asList(-99.13, 19.44)) && route.contains(Arrays.asList(-99.13, 19.45)));
        Answer local = new Answer();
        // true asks for trips kept on the device. The started and stopped local trip is still
        // listed there.
        DorriBex.activeTrips(true, local);
        assertEquals(tripId, ((DorriBexTrip) await(local)).getActiveTrips().get(0).getTripId());

        Answer synced = new Answer();
        DorriBex.syncTrip(tripId, synced);
        // The sync reply is a message starting with the trip id. await's value is passed as the
        // assertion message.
        assertTrue((String) await(synced), ((String) synced.value).startsWith("Trip " + tripId + " synced"));
        Answer detail = new Answer();
        DorriBex.getTripDetails(tripId, detail);
        // After the sync, the server's detail holds the trip's three recorded events.
        assertEquals(3, ((DorriBexTripDetail) await(detail)).getEvents().size());

        Answer other = new Answer();
        DorriBex.createTrip(null, null, true, other);
        String otherId = ((DorriBexCreateTrip) await(other)).getId();
        Answer deleted = new Answer();
        DorriBex.deleteTrip(otherId, deleted);
        assertEquals("Success", await(deleted));
        Answer again = new Answer();
        DorriBex.deleteTrip(otherId, again);
        // Deleting an id a second time is rejected through onFailure.
        assertNotNull(again.error);
    }

    @Test
    public void subscriptionsBringTripEventsAndUserLocations() throws Exception {
        DorriBexUser user = createUser("driver-14");
        DorriBex.subscribeEvents();
        DorriBex.subscribeUserLocation(user.getUserId());
        fix(19.4300, -99.1300);
        String tripId = createOnlineTrip();
        tripAction(DorriBexTrackingMode.TripAction.START, tripId);
        // The trip_started event arrives asynchronously, so the test waits for the events
        // broadcast before reading it.
        idleUntil(() -> lastBroadcast("com.dorribex.android.EVENTS") != null);
        assertTrue(lastBroadcast("com.dorribex.android.EVENTS").getStringExtra("com.dorribex.android.EVENTS").contains("trip_started"));
        runStartedService();
        fix(19.4400, -99.1300);
        assertTrue(lastBroadcast("com.dorribex.android.USER.LOCATION").getStringExtra("com.dorribex.android.USER.LOCATION").contains("19.44"));

        DorriBex.unSubscribeUserLocation(user.getUserId());
        DorriBex.unSubscribeEvents();
        fix(19.4500, -99.1300);
        tripAction(DorriBexTrackingMode.TripAction.STOP, tripId);
        // Both unsubscribes come before the 19.45 fix and the stop, so the newest broadcasts still
        // predate them.
        assertFalse(lastBroadcast("com.dorribex.android.USER.LOCATION").getStringExtra("com.dorribex.android.USER.LOCATION").contains("19.45"));
        assertFalse(lastBroadcast("com.dorribex.android.EVENTS").getStringExtra("com.dorribex.android.EVENTS").contains("trip_ended"));
    }

    @Test
    public void featureFlagsAreToggledAndLogOutClearsTheSession() throws Exception {
        createUser("driver-15");
        Answer toggled = new Answer();
        DorriBex.toggleListener(false, true, toggled);
        // Turning the listener off comes back in the returned user's flags.
        assertFalse(((DorriBexUser) await(toggled)).getLocationListenerStatus());
        Answer events = new Answer();
        DorriBex.toggleEvents(false, true, true, true, events);
        assertFalse(((DorriBexUser) await(events)).getGeofenceEvents());
        Answer status = new Answer();
        DorriBex.getEventsStatus(status);
        DorriBexUser flags = await(status);
        // The flag read comes after both toggles, so it must show the listener and geofence events
        // off while the event listener and trip events stay on.
        assertFalse(flags.getLocationListenerStatus() || flags.getGeofenceEvents());
        assertTrue(flags.getEventListenerStatus() && flags.getTripsEvents());

        DorriBex.startTracking(DorriBexTrackingMode.ACTIVE);
        Answer local = new Answer();
        DorriBex.createTrip(null, null, true, local);
        await(local);
        Answer out = new Answer();
        DorriBex.logout(out);
        assertEquals("Success", await(out));
        // Logging out also stops tracking.
        assertFalse(DorriBex.isLocationTracking());
        Answer trips = new Answer();
        DorriBex.activeTrips(true, trips);
        // Checked without waiting, so the failure for a missing user has to arrive within the
        // call.
        assertNotNull("no user after log-out", trips.error);
    }
}
