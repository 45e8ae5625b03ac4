/*
 * Runs DorriBexUtil through the on-duty set-up for a driver who has no tracking user. Location
 * permission is asked in two rounds, fine location first and background after. Connecting then
 * fails, a user is created with the driver's id as its description, and tracking starts.
 * setDescription later changes the description to the driver's full name. Answer objects collect
 * each asynchronous result, read by idling or by await.
 */
package com.pelvenor.sp.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.dorribex.lib.DorriBex;
import com.dorribex.lib.DorriBexTest.Answer;
import com.dorribex.lib.models.DorriBexUser;
import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dorribex.lib.DorriBexTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver as the home screen makes them a tracking user when going on duty. */
@RunWith(RobolectricTestRunner.class)
public class DorriBexUtilTest extends AppTest {

    @Test
    public void driverWithoutTrackingUserGetsOneNamedAfterThemAndIsTracked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginResponse driver = new LoginResponse();
        driver.setId("64b0c0ffee0000000000a001");
        driver.setName("Ana");
        driver.setLastName("Paz");
        CommonData.saveUserData(driver);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        DorriBexUtil.checkPermissionsDorribex(home);
        // With nothing granted, the first request is for fine location; once fine and coarse are
        // granted, the next call asks for background location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DorriBexUtil.checkPermissionsDorribex(home);
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // areAllPermissionsOn stays false until background location is granted as well.
        assertFalse(DorriBexUtil.areAllPermissionsOn());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertTrue(DorriBexUtil.areAllPermissionsOn());

        Answer connected = new Answer();
        DorriBexUtil.connectUser(home, connected);
        idleUntil(() -> connected.error != null || connected.value != null);
        // No tracking id is stored yet, so connecting ends with an error rather than a user.
        assertNotNull("no tracking user stored yet", connected.error);
        Answer created = new Answer();
        DorriBexUtil.createUser(app, created);
        DorriBexUser user = await(created);
        assertEquals(driver.getId(), user.getDescription());
        CommonData.saveDorriBexId(user.getUserId());
        DorriBexUtil.startTracking(home);
        DorriBexUtil.setDescription(app);
        assertTrue(DorriBex.isLocationTracking());

        // The pause gives setDescription's update time to arrive before the user is fetched again,
        // when the description reads the full name instead of the id.
        Thread.sleep(300);
        Answer again = new Answer();
        DorriBexUtil.connectUser(home, again);
        assertEquals("Ana Paz", ((DorriBexUser) await(again)).getDescription());
    }
}
