package com.pelvenor.sp.util;

import android.app.Activity;
import android.content.Context;

import com.dorribex.lib.DorriBex;
import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.callback.DorriBexCallback;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;

/**
 * The app's calls into the DorriBex tracking library, for the stored driver. DorriBex must have
 * been initialised before any of these run.
 */
public class DorriBexUtil {

    private DorriBexUtil() {
    }

    /**
     * Asks for location first; once it is held, goes on to background location. The answers reach
     * the activity's onRequestPermissionsResult.
     */
    public static void checkPermissionsDorribex(Activity activity) {
        if (!DorriBex.checkLocationPermission()) {
            DorriBex.requestLocationPermission(activity);
        } else {
            checkBackgroundPermission(activity);
        }
    }

    /**
     * Asks for background location when it is not held (before Android 10 location covers it).
     */
    public static void checkBackgroundPermission(Activity activity) {
        if (!DorriBex.checkBackgroundLocationPermission()) {
            DorriBex.requestBackgroundLocationPermission(activity);
        }
    }

    /**
     * Location and background location are granted and location services are on.
     */
    public static boolean areAllPermissionsOn() {
        return DorriBex.checkLocationPermission()
                && DorriBex.checkBackgroundLocationPermission()
                && DorriBex.checkLocationServices();
    }

    /**
     * Connects to the DorriBex user whose id was stored at login.
     */
    public static void connectUser(Activity activity, DorriBexCallback callback) {
        DorriBex.getUser(CommonData.getDorriBexId(), callback);
    }

    /**
     * Creates a DorriBex user for the driver, with the driver's id as its own id.
     */
    public static void createUser(Context context, DorriBexCallback callback) {
        DorriBex.createUser(CommonData.getUserData().getId(), callback);
    }

    public static void startTracking(Activity activity) {
        DorriBex.startTracking(DorriBexTrackingMode.ACTIVE);
    }

    /**
     * Labels the DorriBex user with the driver's full name.
     */
    public static void setDescription(Context context) {
        LoginResponse user = CommonData.getUserData();
        DorriBex.setDescription(user.getName() + " " + user.getLastName());
    }
}
