/*
 * Handles three broadcast actions. Boot completion restarts tracking, the SDK's geofence action
 * passes the intent to GeofenceManager, and a location-provider change triggers a GPS state check;
 * every other action is ignored. A LocationManager2 is built for each broadcast before the action
 * is checked. Any exception is caught and dropped, including one raised when the string switch
 * meets a null action.
 */
package com.dorribex.lib.core.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorribex.lib.location.GeofenceManager;
import com.dorribex.lib.location.LocationManager2;

public class BootEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final LocationManager2 locationManager = new LocationManager2(context);
            switch (intent.getAction()) {
                case "android.intent.action.BOOT_COMPLETED":
                    locationManager.restartTracking();
                    break;
                case "dev.dorribex.sdk.DorriBexReceiver.GEOFENCE":
                    GeofenceManager.getInstance(context).handleGeofenceEvent(intent);
                    break;
                case "android.location.PROVIDERS_CHANGED":
                    locationManager.checkGpsState();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // failures while handling the broadcast are ignored
        }
    }
}
