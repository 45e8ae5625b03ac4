/*
 * Static methods read permission grants, location providers, power state, airplane mode and Play
 * services through platform services, and each returns a boolean. The request methods open system
 * dialogs or settings screens. Their results come back to the calling Activity under the request
 * codes defined in DorriBex. Several checks branch on the API level, so each call works on older
 * releases too. isMockAllowed is the only method that reads library state: the mock flag in
 * SessionStore.
 */
package com.dorribex.lib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorribex.lib.DorriBex;
import com.dorribex.lib.storage.SessionStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Permission, location, power and Play services state of the device, and the system requests
 * that change them.
 */
public abstract class DeviceStatus {

    /**
     * Compares the grant state of a single permission with PERMISSION_GRANTED.
     */
    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fine or coarse location.
     */
    public static boolean hasLocationPermission(Context context) {
        // Coarse on its own is enough; for example, fine denied and coarse granted gives true.
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Background location; before Android 10 the foreground permission covers it.
     */
    public static boolean hasBackgroundLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, background location is a separate permission and must be granted
            // by itself.
            return isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return hasLocationPermission(context);
    }

    /**
     * GPS or network location is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; for example, GPS off and network on gives true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Battery optimisation applies to this app, i.e. the app is not on the system's list of apps
     * that ignore it.
     */
    public static boolean isBatteryOptimizationEnabled(Context context) {
        // Releases before Android 6.0 have no battery optimisation, so it is reported as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Asks the user to let this app ignore battery optimisation.
     */
    public static void requestIgnoreBatteryOptimization(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The "package:" URI names this app, so the dialog asks about it and no other app.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK allows starting the dialog from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void requestBackgroundLocation(Activity activity) {
        // The user's answer reaches the activity's onRequestPermissionsResult with this request
        // code.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                DorriBex.REQUEST_CODE_BACKGROUND_LOCATION_PERMISSION);
    }

    public static void requestLocation(Activity activity) {
        // Asks for both fine and coarse, so the user can choose the level of accuracy.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                DorriBex.REQUEST_CODE_LOCATION_PERMISSION);
    }

    public static void openLocationSettings(Activity activity) {
        // Returning from the settings screen calls the activity's onActivityResult with this
        // request code.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                DorriBex.REQUEST_CODE_LOCATION_ENABLED);
    }

    public static boolean isMockLocation(Context context, Location location) {
        // Location.isMock exists from Android 12; older releases use isFromMockProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return location.isMock();
        }
        return location.isFromMockProvider();
    }

    /**
     * A mock fix that the settings let through.
     */
    public static boolean isMockAllowed(Context context, Location location) {
        // A real fix gives false at once, and the && skips the SessionStore read.
        return isMockLocation(context, location) && SessionStore.getInstance(context).isMockLocationAllowed();
    }

    /**
     * Play services is installed and usable. A missing or unreadable Play services setup counts
     * as unavailable.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        try {
            // Any result other than SUCCESS counts as unavailable, for example when Play services
            // is missing, out of date or disabled.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Geofencing runs in Play services.
     */
    public static boolean isGeofencingAvailable(Context context) {
        return isPlayServicesAvailable(context);
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Falls back to 0, which means off, when the setting has no value.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isBatterySaverOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Reports the system power-save mode.
        return powerManager.isPowerSaveMode();
    }

    /**
     * Location.getVerticalAccuracyMeters exists from Android 8.0.
     */
    public static boolean supportsVerticalAccuracy() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
