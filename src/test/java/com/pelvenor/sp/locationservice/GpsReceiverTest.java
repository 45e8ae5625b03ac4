/*
 * Checks the app's reaction to GPS being switched off and on while an on-duty driver is signed in.
 * Switching the provider off must send the saved last location to the backend replacement, post a
 * warning notification in Spanish and set the stored GPS-switch flag. Switching it back on must
 * clear the flag. A last location is saved and the application's socket is connected first, so the
 * report has both a position and a connection to use.
 */
package com.pelvenor.sp.locationservice;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.Drivers;
import com.pelvenor.sp.MyApplication;
import com.pelvenor.sp.data.db.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsReceiverTest extends AppTest {

    @Test
    public void gpsSwitchedOffOnDutyWarnsAndReportsAndOnAgainIsSeen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String email = Drivers.signIn(backend, true);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(19.4321);
        last.setLongitude(-99.1333);
        // No live fix is simulated, so this saved location, latitude 19.4321, is the one the
        // backend must receive.
        CommonData.saveLocation(last);
        // On duty the home screen connects the shared socket.
        ((MyApplication) app).getSocket().connect();
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The report goes over the socket, so the test polls the backend, for at most 10 s, until
        // it holds a location for this e-mail.
        idleUntil(() -> backend.driverLocations().has(email));

        assertEquals(19.4321, backend.driverLocations().getAsJsonObject(email).get("latitude").getAsDouble(), 0);
        assertEquals("No desactive su GPS mientras este en servicio", shadowOf(notifications.getNotification(0)).getContentText());
        // The GPS-switch flag is true while the provider is off.
        assertTrue(CommonData.getGPSSwitch());

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Switching GPS back on is checked only in local storage, so one idle of the main looper
        // is enough here, with no network wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CommonData.getGPSSwitch());
    }
}
