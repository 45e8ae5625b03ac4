/*
 * Turns the stored tracking settings into a stream of location fixes for one listener. start()
 * checks permission, converts the interval to milliseconds and registers one source: a fused
 * request, or a platform provider request. The stored DesiredAccuracy picks the fused priority or
 * the platform provider, and fixes arrive on the main looper. Both callbacks go through
 * onLocation, which checks mock fixes against the settings that start() saved, so start() must run
 * before any fix is handled. stop() unregisters whichever source was started.
 */
package com.dorribex.lib.location.tracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.location2.LocationTrackerListener;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.util.DeviceStatus;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Continuous location updates for DorriBexLocationService: fused updates when Play services is
 * available, otherwise the platform provider for the stored accuracy. Every fix goes to the
 * listener until stop(); a mock fix the settings do not allow is reported as an error instead.
 */
public class DistanceTracker {
    private Context context;
    private LocationTrackerListener listener;
    /**
     * Set by start(); onLocation reads the mock-location switch from it on every fix, so a change
     * to that switch applies to the next fix.
     */
    private SessionStore settings;

    /**
     * start() sets only one of these two; stop() checks each for null to know what to unregister.
     */
    private LocationManager platformManager;
    private FusedLocationProviderClient fusedClient;

    public DistanceTracker(Context context, LocationTrackerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A fix passes when it is not a mock or mocks are allowed. A rejected mock fix becomes an
     * error for that fix only, and updates keep coming.
     */
    private void onLocation(Location location) {
        if (!DeviceStatus.isMockLocation(context, location) || settings.isMockLocationAllowed()) {
            listener.onLocationFound(location);
        } else {
            listener.onLocationError(ErrorFactory.mockLocation());
        }
    }

    private LocationCallback fusedCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            // A fused result can carry several batched fixes; each is checked and forwarded in
            // order.
            for (Location location : result.getLocations()) {
                onLocation(location);
            }
        }
    };

    private LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * updateInterval is in seconds and distanceFilter in metres; 0 for both passes every update.
     */
    public void start(SessionStore settings, int updateInterval, int distanceFilter) {
        this.settings = settings;
        // Without permission nothing is registered and the listener only gets the error, though
        // settings were already stored above.
        if (!DeviceStatus.hasLocationPermission(context)) {
            listener.onLocationError(ErrorFactory.locationDisabled());
            return;
        }
        // Long multiplication: 30 s gives 30000 ms, and large intervals cannot overflow int. 0
        // asks for fixes as often as the source sends them.
        long intervalMillis = updateInterval * 1000L;
        DorriBexTrackingMode.DesiredAccuracy accuracy = settings.getDesiredAccuracy();

        if (DeviceStatus.isPlayServicesAvailable(context)) {
            LocationRequest request = new LocationRequest();
            // HIGH falls to the default branch, as would any value without its own case.
            switch (accuracy) {
                case MEDIUM:
                    request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    break;
                case LOW:
                    request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                    break;
                default:
                    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            }
            request.setInterval(intervalMillis);
            // Fastest interval equals the interval, so fixes requested by other apps are not
            // passed on more often than asked.
            request.setFastestInterval(intervalMillis);
            // Metres; 0 turns the distance check off.
            request.setSmallestDisplacement(distanceFilter);

            fusedClient = LocationServices.getFusedLocationProviderClient(context);
            // Main looper: the listener runs on the UI thread and should not block it.
            fusedClient.requestLocationUpdates(request, fusedCallback, Looper.getMainLooper());
        } else {
            String provider;
            // MEDIUM uses the network provider, LOW the passive provider, which only receives
            // fixes that others request, and HIGH uses GPS.
            switch (accuracy) {
                case MEDIUM:
                    provider = LocationManager.NETWORK_PROVIDER;
                    break;
                case LOW:
                    provider = LocationManager.PASSIVE_PROVIDER;
                    break;
                default:
                    provider = LocationManager.GPS_PROVIDER;
            }
            platformManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            platformManager.requestLocationUpdates(provider, intervalMillis, distanceFilter, platformListener, Looper.getMainLooper());
        }
    }

    /**
     * Each field is nulled after removal, so stop() twice, or before start(), does nothing more.
     */
    public void stop() {
        if (platformManager != null) {
            platformManager.removeUpdates(platformListener);
            platformManager = null;
        }
        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(fusedCallback);
            fusedClient = null;
        }
    }
}
