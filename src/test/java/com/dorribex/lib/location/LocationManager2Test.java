/*
 * Checks the library's offline queue end to end against the backend replacement. It creates a user
 * through DorriBex, records a fix while the device reports no active network, and expects one
 * pending record tagged with the battery state. It then creates DorriBexService, reports a Wi-Fi
 * connection and broadcasts the connectivity change. The test passes only once the queue has been
 * drained, which depends on that service hearing the broadcast.
 */
package com.dorribex.lib.location;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.dorribex.lib.DorriBex;
import com.dorribex.lib.callback.DorriBexCallback;
import com.dorribex.lib.models.ActivityFormatter;
import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.DorriBexUser;
import com.dorribex.lib.service.DorriBexService;
import com.dorribex.lib.storage2.LocationStore;
import com.pelvenor.sp.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationManager2Test extends AppTest {

    @Test
    public void locationRecordedOfflineIsQueuedAndSentOnOnceOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback hand the user back, since a local
        // captured by an inner class must be effectively final.
        DorriBexUser[] user = new DorriBexUser[1];
        DorriBex.createUser("driver-1", new DorriBexCallback() {
            @Override public void onSuccess(DorriBexUser u) { user[0] = u; }
            @Override public void onFailure(DorriBexError e) { throw new AssertionError(e.getMessage()); }
        });
        // createUser answers through the network, so the test polls the main looper, for at most
        // 10 s, until the callback has filled the slot.
        idleUntil(() -> user[0] != null);

        // The sticky battery broadcast says discharging; the assertion below expects the record to
        // store that as "unplugged".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // With no active network info the device counts as offline, so recordLocation must keep
        // the fix in LocationStore instead of sending it.
        shadowOf(network).setActiveNetworkInfo(null);
        Location fix = new Location("gps");
        fix.setLatitude(19.43);
        fix.setLongitude(-99.13);
        new LocationManager2(app).recordLocation(fix, ActivityFormatter.ActivityData.MOVING);
        LocationStore queue = LocationStore.getInstance(app);
        assertEquals(1, queue.getPendingLocations().size());
        assertEquals("unplugged", queue.getPendingLocations().get(0).getString("battery_status"));

        // Back online: the library's DorriBexService hears of the change and sends the queue on.
        Robolectric.buildService(DorriBexService.class).create();
        // The arguments describe a connected Wi-Fi network: type TYPE_WIFI, subtype 0, available
        // true.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idleUntil returns silently after 10 s, so the assertion that follows is what reports a
        // queue that never drained.
        idleUntil(() -> queue.getPendingLocations().isEmpty());
        assertEquals(0, queue.getPendingLocations().size());
    }
}
