/*
 * Checks how the tracking library reacts to two system events, for a user whose session store
 * holds a user id and ACTIVE tracking mode. A boot-completed broadcast must lead to
 * DorriBexLocationService being started. GPS provider switches seen by a running DorriBexService
 * must show up in the store's GPS-disabled flag. JUnit runs AppTest's @Before before trackingUser,
 * and AppTest's @After nulls the store's static fields, so each test fetches and fills a fresh
 * store.
 */
package com.dorribex.lib.core.event;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.service.DorriBexLocationService;
import com.dorribex.lib.service.DorriBexService;
import com.dorribex.lib.storage.SessionStore;
import com.pelvenor.sp.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootEventReceiverTest extends AppTest {

    private Application app;
    private SessionStore settings;

    @Before
    public void trackingUser() {
        app = RuntimeEnvironment.getApplication();
        settings = SessionStore.getInstance(app);
        settings.setUserId("dorribex-user");
        settings.setTrackingMode(DorriBexTrackingMode.ACTIVE);
    }

    @Test
    public void bootRestartsTracking() {
        // sendBroadcast only queues delivery, so idling the main looper is what lets the boot
        // receiver run before the started-service record is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedService takes the oldest recorded service start; if nothing was started it
        // returns null and the chained call fails the test.
        assertEquals(DorriBexLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void gpsOffAndOnIsSeenWhileTheLibraryRuns() {
        // The library's service runs while the app is in use, and listens for provider changes.
        ServiceController<DorriBexService> service = Robolectric.buildService(DorriBexService.class).create();
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

        // The flag is read only after idling, so whatever the service does on hearing the provider
        // change has run before the assertion.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isGpsDisabled());

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isGpsDisabled());
        // Destroying the service ends its lifecycle within this test, before AppTest's teardown
        // drops the library's statics.
        service.destroy();
    }
}
