/*
 * Checks that a location fix broadcast through the tracking library reaches the backend
 * replacement as the signed-in driver's position. The driver signs in, the application's socket is
 * connected, and the library's session store is given a user id and the ACTIVE tracking mode
 * before the fix is broadcast. The test then waits until the backend lists the driver's email and
 * compares the stored latitude.
 */
package com.pelvenor.sp.locationservice;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.location.LocationManager2;
import com.dorribex.lib.storage.SessionStore;
import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.Drivers;
import com.pelvenor.sp.MyApplication;

import io.socket.client.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyDorriBexReceiverTest extends AppTest {

    @Test
    public void trackingLibraryLocationReachesTheBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned email is the key the backend's driver locations are read by at the end.
        String email = Drivers.signIn(backend, true);
        // On duty the home screen connects the socket and the tracking library tracks.
        Socket socket = ((MyApplication) app).getSocket();
        socket.connect();
        // The wait keeps the broadcast from running before the socket reports itself connected.
        idleUntil(socket::connected);
        // Both session values are written before the broadcast below, so the library sees a
        // tracked user in ACTIVE mode when the fix arrives.
        SessionStore.getInstance(app).setUserId("dorribex-user");
        SessionStore.getInstance(app).setTrackingMode(DorriBexTrackingMode.ACTIVE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.4411);
        fix.setLongitude(-99.1422);

        new LocationManager2(app).broadcastLocation(fix, "MOVING", null);
        idleUntil(() -> backend.driverLocations().has(email));

        // A delta of 0 requires 19.4411 to arrive exactly as it was set on the fix.
        assertEquals(19.4411, backend.driverLocations().getAsJsonObject(email).get("latitude").getAsDouble(), 0);
    }
}
