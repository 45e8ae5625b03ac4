/*
 * Checks the app's background location service end to end against the backend replacement.
 * LocationTracking starts the service from a bare activity, and Robolectric builds the service
 * from the recorded start intent. Simulated GPS fixes must then appear at the backend as the
 * driver's location or, for an accepted booking, in its route. startTracking waits until the
 * service has registered a GPS listener and the application's socket is connected, so that later
 * fixes find both in place. Destroying the service must remove the listeners while the shared
 * socket stays connected.
 */
package com.pelvenor.sp.locationservice;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.Drivers;
import com.pelvenor.sp.MyApplication;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.data.network.RetrofitUtils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationServiceTest extends AppTest {

    private Application app;
    private ShadowLocationManager gps;
    private Activity map;

    @Before
    public void locationAllowed() {
        app = RuntimeEnvironment.getApplication();
        // Fine location permission is granted before any test runs, so the service is able to
        // request GPS updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // A bare Activity is the screen that startTracking receives in both tests.
        map = Robolectric.setupActivity(Activity.class);
    }

    /** The map screen starts tracking on duty; the platform then creates the service it asked for. */
    private ServiceController<BackgroundLocationService> startTracking() throws Exception {
        LocationTracking.getInstance().startTracking(map);
        // Building the service from the recorded intent passes along whatever extras startTracking
        // put in it; startCommand gets flags 0 and start id 1.
        ServiceController<BackgroundLocationService> service = Robolectric.buildService(
                BackgroundLocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Both conditions are polled for at most 10 s; if either is still false, the fixes that
        // follow may not reach the backend.
        idleUntil(() -> !gps.getLocationUpdateListeners().isEmpty() && ((MyApplication) app).getSocket().connected());
        return service;
    }

    /** The driver moves north to the given latitude, 6 s after the last fix. */
    private void moveTo(double latitude) {
        // Idling for 6 s advances the looper clock and runs due tasks, so each fix is stamped at
        // least 6 s of elapsed-realtime after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(latitude);
        at.setLongitude(-99.1300);
        at.setTime(System.currentTimeMillis());
        at.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners the service registered.
        gps.simulateLocation(at);
    }

    @Test
    public void onDutyPositionsReachTheBackendUntilTrackingStops() throws Exception {
        String email = Drivers.signIn(backend, true);
        ServiceController<BackgroundLocationService> service = startTracking();

        // Each step moves 0.001° north, about 111 m, since one degree of latitude is about 111 km.
        for (double latitude : new double[]{19.4300, 19.4310, 19.4320}) {
            moveTo(latitude);
            // The comparison is false while the backend has no entry (NaN), so polling continues;
            // the assert that follows reports a timeout.
            idleUntil(() -> latitude == latitudeAtBackend(email));
            assertEquals(latitude, latitudeAtBackend(email), 0);
        }

        service.destroy();
        // The GPS listeners must be gone after destroy, while the application's socket, which the
        // service does not own, stays connected.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        assertTrue(((MyApplication) app).getSocket().connected());
    }

    @Test
    public void activeBookingGetsTheRouteDriven() throws Exception {
        Drivers.signIn(backend, true);
        Map<String, String> request = new HashMap<>();
        // The booking request sends only pickup, delivery and fee fields, as strings.
        for (String[] kv : new String[][]{{"pickupLat", "19.43"}, {"pickupLng", "-99.13"}, {"deliveryLat", "19.45"},
                {"deliveryLng", "-99.16"}, {"deliveryFee", "45"}})
            request.put(kv[0], kv[1]);
        String booking = backend.requestBooking(request).get("bookingId").getAsString();
        // The authenticated header uses the token that signIn saved.
        HashMap<String, String> accept = new HashMap<>(), auth = RetrofitUtils.apiHeader(true);
        accept.put("bookingID", booking);
        accept.put("bookingCurrentStatus", "1");
        accept.put("bookingCurrentStatusText", "ACCEPTED");
        // The acceptance call is synchronous, so the booking is accepted before tracking starts.
        RestClient.getApiInterface().bookingAcceptReject(auth, accept).execute();
        ServiceController<BackgroundLocationService> service = startTracking();
        // The second startTracking call, given the booking id, ties the fixes that follow to that
        // booking.
        LocationTracking.getInstance().startTracking(booking, map);

        moveTo(19.4300);
        moveTo(19.4310);
        // The route is polled until it has at least one point.
        idleUntil(() -> backend.booking(booking).getAsJsonArray("route").size() > 0);

        JsonObject driven = backend.booking(booking).getAsJsonArray("route").get(0).getAsJsonObject();
        // The test expects the route's first point to be the second fix, 19.4310, not the first
        // one at 19.4300.
        assertEquals(19.4310, driven.get("latitude").getAsDouble(), 0);
        assertEquals(19.4310, backend.booking(booking).getAsJsonObject("driverLocation").get("latitude").getAsDouble(), 0);
        service.destroy();
    }

    private double latitudeAtBackend(String email) {
        JsonObject at = backend.driverLocations().getAsJsonObject(email);
        // NaN marks a driver the backend has no location for; NaN equals no latitude, so waits on
        // it keep polling.
        return at == null ? Double.NaN : at.get("latitude").getAsDouble();
    }
}
