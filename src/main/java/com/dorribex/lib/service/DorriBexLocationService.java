/*
 * Runs a started Android service that keeps a distance-based location tracker alive and reacts to
 * each fix it reports. onCreate connects the client, loads the logger and stored settings, and
 * starts the tracker, which calls back into onLocationFound and onLocationError on this same
 * object. Each fix has its speed converted and may place a geofence. It is then either recorded
 * directly (custom mode) or passed through applyDistanceFilter, which restarts the tracker
 * whenever the computed filter changes. The current filter lives in one field that the start,
 * update and geofence paths all read.
 */
package com.dorribex.lib.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.aws.DorriBexClient;
import com.dorribex.lib.location.GeofenceManager;
import com.dorribex.lib.location.LocationManager2;
import com.dorribex.lib.location.tracker.DistanceTracker;
import com.dorribex.lib.location2.LocationTrackerListener;
import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.api.DorriBexLogger;
import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.util.DeviceStatus;
import com.dorribex.lib.models.ActivityFormatter;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.storage2.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class DorriBexLocationService extends Service implements LocationTrackerListener {
    private DistanceTracker distanceTracker;
    private LocationManager2 locationManager;
    /**
     * Current distance filter handed to the tracker; it stays 0 when a stored update interval is
     * used, and is otherwise set at start and on every change in applyDistanceFilter.
     */
    private int distanceFilter = 0;
    private SessionStore settings;
    private DebugLogger logger;

    /**
     * Passed to ActivityFormatter.updateDistanceFilter on each non-custom fix; nothing in this
     * class adds to it.
     */
    private List locations = new ArrayList<Location>();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service that clients cannot bind to.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            DorriBexClient.getInstance(this).connect();
            logger = DebugLogger.getInstance(this);
            logger.log("DorriBexLocationService:  onCreate");
            settings = SessionStore.getInstance(this);
            // settings and locationManager must be set before startTracking, because the tracker
            // start reads settings and the fix callbacks use locationManager.
            locationManager = new LocationManager2(this);
            startTracking();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            logger.log("DorriBexLocationService:  onDestroy");
            if (distanceTracker != null) {
                distanceTracker.stop();
                distanceTracker = null;
            }
        } catch (Exception e) {

        }
    }
    
    /**
     * Creates the distance tracker and starts it, either with the stored update interval
     * or with an initial distance filter.
     */
    private void startTracking() {
        // The service is both the Android context and the listener, so fixes arrive in
        // onLocationFound and errors in onLocationError.
        distanceTracker = new DistanceTracker(this, this);
        // A positive stored interval selects interval-based updates with the current filter, which
        // is 0 at startup; otherwise an initial filter is computed and the interval passed is 0.
        if (settings.getUpdateInterval() > 0) {
            distanceTracker.start(settings, settings.getUpdateInterval(), distanceFilter);
        } else {
            distanceFilter = ActivityFormatter.getInitialDistanceFilter(settings, 0L);
            distanceTracker.start(settings, 0, distanceFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, which runs onCreate again
        // and restarts tracking.
        return Service.START_STICKY;
    }

    /**
     *  Computes the currently suitable distance filter, restarts the tracker when it
     *  changed and records the location.
     *
     * @throws WrappedException if anything in between fails
     */
    private void applyDistanceFilter(Location newLocation, int speed) throws WrappedException {
        try{
            int newFilter = ActivityFormatter.updateDistanceFilter(settings, locations, newLocation, speed);
            // True whenever the two values differ; for example, current 50 and new 100 restarts
            // the tracker with 100, while 100 and 100 leaves it running.
            if (distanceFilter < newFilter || distanceFilter > newFilter) {
                // The distance filter has been changed. Restart the tracker
                if (null != distanceTracker) {
                    distanceTracker.stop();
                }
                distanceFilter = newFilter;
                logger.log("Distance filter updated:  " + distanceFilter);
                // The restart always passes interval 0, so after a filter change the tracker runs
                // on distance alone, even if an interval was stored.
                distanceTracker.start(settings, 0, distanceFilter);
            }
            // The fix is recorded on every call, whether or not the filter changed.
            locationManager.recordLocation(newLocation, ActivityFormatter.ActivityData.MOVING);
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }


    @Override
    public void onLocationFound(Location location) {
        try{
            // The converted speed is truncated to an int and written back into the Location, so
            // the recorded fix and the geofence radius both use the converted value.
            int speedMPH = (int)ActivityFormatter.convertSpeed(location.getSpeed());
            location.setSpeed(speedMPH);
            logger.log("Location " + location.getLatitude() + "--" + location.getLongitude() +
                    "--" + distanceFilter + "--"  + speedMPH);
            if (settings.getTrackingMode() == DorriBexTrackingMode.TrackingModeType.CUSTOM.getValue()){

                // In custom mode a geofence is placed only when no update interval is stored, and
                // its radius comes from settings rather than from speed.
                if (settings.getUpdateInterval() == 0) {
                    if(DeviceStatus.isGeofencingAvailable(this)) {
                        GeofenceManager.getInstance(this).addGeofence(location, distanceFilter, settings.getGeofenceRadius());
                    } else {
                        DorriBexLogger.logError(ErrorFactory.geofenceError());
                    }
                }

                locationManager.recordLocation(location, ActivityFormatter.ActivityData.MOVING);
            } else {
                // Every non-custom mode goes through applyDistanceFilter, but only passive mode
                // also places a geofence, with a radius computed from the current filter and
                // speed.
                if (settings.getTrackingMode() == DorriBexTrackingMode.TrackingModeType.PASSIVE.getValue()) {
                    if (DeviceStatus.isGeofencingAvailable(this)) {
                        GeofenceManager.getInstance(this).addGeofence(location, distanceFilter, ActivityFormatter.computeGeofenceRadius(distanceFilter, speedMPH));
                    } else {
                        DorriBexLogger.logError(ErrorFactory.geofenceError());
                    }
                }

                applyDistanceFilter(location, speedMPH);
            }
        } catch (WrappedException ex) {
        }
    }

    @Override
    public void onLocationError(DorriBexError error) {
        try{
            // Forwards the error with no location and no activity attached.
            locationManager.broadcastLocation(null, null, error);
        } catch (WrappedException e) {
        }
    }
}
