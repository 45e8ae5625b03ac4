/*
 * Uses Play services geofencing to detect that the device has stopped. addGeofence registers a
 * single dwell fence around a location, tied to a PendingIntent aimed at BootEventReceiver.
 * handleGeofenceEvent turns such a dwell intent into a stop recorded through LocationManager2.
 * Each add first removes the fences tied to that PendingIntent, and LocationManager2.stopTracking
 * removes them the same way, so one fence at most is registered through it.
 */
package com.dorribex.lib.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.core.event.BootEventReceiver;
import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.models.ActivityFormatter.ActivityData;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.storage2.DebugLogger;
import com.dorribex.lib.util.DeviceStatus;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

public final class GeofenceManager {
    private Context context;
    private DebugLogger logger;
    private SessionStore preferences;
    private LocationManager2 locationManager;
    /**
     * Client from Play services location that registers fences and removes them.
     */
    private GeofencingClient geofencingClient;

    private static GeofenceManager instance;

    private GeofenceManager(Context context) {
        this.context = context.getApplicationContext();
        logger = DebugLogger.getInstance(context);
        preferences = SessionStore.getInstance(context);
        locationManager = new LocationManager2(context);
        geofencingClient = LocationServices.getGeofencingClient(context);
    }

    /**
     * The same action, request code 0 and FLAG_UPDATE_CURRENT yield an equivalent PendingIntent on
     * every call. That is what lets removeGeofences remove the fence addGeofence registered.
     */
    private PendingIntent createPendingIntent(@NonNull Context context) {
        Intent intent = new Intent(context, BootEventReceiver.class);
        intent.setAction("dev.dorribex.sdk.DorriBexReceiver.GEOFENCE");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Lazy singleton; the first caller's context is turned into the application context by the
     * constructor.
     */
    public static GeofenceManager getInstance(@NonNull Context context) {
        if(instance == null) {
            instance = new GeofenceManager(context);
        }

        return instance;
    }

    /**
     * Removes every fence registered with the shared PendingIntent.
     */
    void removeGeofences() {
        this.geofencingClient.removeGeofences(createPendingIntent(this.context));
    }

    public void handleGeofenceEvent(@NonNull Intent intent) throws WrappedException {
        try {
            // Only passive and custom tracking modes act on fence events; in every other mode the
            // intent is ignored.
            if (preferences.getTrackingMode() == DorriBexTrackingMode.TrackingModeType.PASSIVE.getValue() || (preferences.getTrackingMode() == DorriBexTrackingMode.TrackingModeType.CUSTOM.getValue())) {
                GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
                int geofenceTransition = geofencingEvent.getGeofenceTransition();

                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                    Location location = geofencingEvent.getTriggeringLocation();

                    this.logger.log("Geofence transition: Dwell ");

                    // Skips a triggering fix with either coordinate exactly 0; otherwise it
                    // records the fix as a stop with its speed forced to 0.
                    if(location.getLatitude() != 0 && location.getLongitude() != 0) {
                        location.setSpeed(0);
                        this.locationManager.recordLocation(location, ActivityData.STOP);
                    }
                } else {
                    this.logger.log("Geofence transition: No update");
                }
            }
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * radius is in meters and loiterDelay in seconds. For example, loiterDelay 120 becomes a
     * 120000 ms loitering delay, so the fence fires after two minutes inside it.
     */
    public void addGeofence(@Nullable Location location, int radius, int loiterDelay) throws WrappedException {
        try {
            this.logger.log("Geofence radius/delay: "+ radius +"/"+ loiterDelay);

            if (DeviceStatus.hasLocationPermission(context)) {
                // With permission but no location, it returns without touching existing fences.
                if (location == null) {
                    return;
                }

                // Removing first keeps one fence in place rather than one per call, since every
                // call reuses the same request id.
                this.removeGeofences();
                Geofence geofence = new Geofence.Builder()
                        .setRequestId("dorribex_moving_stopped")
                        .setCircularRegion(location.getLatitude(), location.getLongitude(), radius)
                        .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_DWELL)
                        .setLoiteringDelay(loiterDelay * 1000)
                        .build();

                GeofencingRequest request = new GeofencingRequest.Builder()
                        .addGeofence(geofence)
                        .setInitialTrigger(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_DWELL)
                        .build();

                this.geofencingClient.addGeofences(
                        request,
                        this.createPendingIntent(this.context)
                );
            } else {
                // Without location permission, it broadcasts a permission error instead of
                // registering a fence.
                this.locationManager.broadcastLocation(null, null, ErrorFactory.locationPermissionError());
            }
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }
}
