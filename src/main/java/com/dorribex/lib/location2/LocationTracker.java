/*
 * Obtains a location fix for a listener, either from live updates or from a cached last position.
 * start uses the Google fused provider when Play services and a network connection are both
 * available, and otherwise the platform LocationManager. Both routes pass fixes through the same
 * mock-location filter into onLocation. A fix within accuracyMeters cancels the 30-second timeout,
 * removes updates and goes to the listener. Less accurate fixes are only remembered, so the
 * timeout can hand over the last one seen. refresh skips live updates and reads the provider's
 * cached location instead.
 */
package com.dorribex.lib.location2;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.util.ConnectivityChecker;
import com.dorribex.lib.util.DeviceStatus;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationTracker {
    private Context context;
    private LocationTrackerListener listener;

    private LocationManager platformManager;
    private FusedLocationProviderClient fusedClient;

    /**
     * Main-looper handler that runs timeoutTask. cancelTimeout sets it to null.
     */
    private Handler handler;
    /**
     * Largest accuracy radius, in meters, that onLocation accepts as final. With a limit of 50, a
     * fix reporting 80 is only kept as lastLocation.
     */
    private int accuracyMeters;
    private SessionStore settings;
    /**
     * Most recent fix seen by onLocation whatever its accuracy; timeoutTask falls back to it.
     */
    private Location lastLocation;

    public LocationTracker(Context context, LocationTrackerListener listener, int accuracyMeters) {
        this.lastLocation = null;
        this.handler = new Handler(Looper.getMainLooper());

        this.context = context;
        this.listener = listener;

        this.accuracyMeters = accuracyMeters;
        this.settings = SessionStore.getInstance(context);
    }

    private LocationCallback fusedCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            // Each location in a batch is checked on its own, so one batch can reach the listener
            // more than once.
            for (Location location : result.getLocations()) {
                // Equivalent to "not a mock, or mocks allowed". A mock fix while
                // isMockLocationAllowed is false is the only case that yields a mockLocation
                // error.
                if (
                    (DeviceStatus.isMockLocation(context, location) && settings.isMockLocationAllowed())
                    || !DeviceStatus.isMockLocation(context, location)
                ) {
                    onLocation(location);
                } else {
                    onError(ErrorFactory.mockLocation());
                }
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            super.onLocationAvailability(availability);
            // Availability changes become an error only when location services are off as a whole.
            // Other availability states are ignored.
            if (!DeviceStatus.isLocationEnabled(context)) {
                onError(ErrorFactory.locationDisabled());
            }
        }
    };

    private LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Same mock filter as the fused callback.
            if (
            (DeviceStatus.isMockLocation(context, location) && settings.isMockLocationAllowed())
            || !DeviceStatus.isMockLocation(context, location)
            ) {
                onLocation(location);
            } else {
                onError(ErrorFactory.mockLocation());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            // Disabling one provider is reported only if location services as a whole are off.
            if (!DeviceStatus.isLocationEnabled(context)) {
                onError(ErrorFactory.locationDisabled());
            }
        }
    };

    private void onLocation(Location location) {
        // Speed is zeroed before the fix is stored, so the timeout fallback also carries zero
        // speed.
        location.setSpeed(0);

        lastLocation = location;
        // With accuracyMeters 50, a fix of accuracy 80 is stored and waiting goes on. A later fix
        // of 30 passes and ends the request.
        if (location.getAccuracy() > accuracyMeters) return;

        // The timeout is cancelled and updates removed before the listener is called, so the
        // timeout cannot fire after a success.
        cancelTimeout();
        stopUpdates();
        listener.onLocationFound(location);
    }

    private void onError(DorriBexError error) {
        // Shuts down the same way as a success, so an error also ends the request.
        cancelTimeout();
        stopUpdates();
        listener.onLocationError(error);
    }

    private void startFusedUpdates(DorriBexTrackingMode.DesiredAccuracy accuracy) {
        if (DeviceStatus.hasLocationPermission(context)) {
            LocationRequest request = new LocationRequest();

            // Maps HIGH, MEDIUM and LOW to the fused client's high, balanced and low-power
            // priorities.
            switch(accuracy) {
                case HIGH:
                    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    break;

                case MEDIUM:
                    request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    break;

                case LOW:
                    request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                    break;
            }

            // Asks for a fix every second. Because the fastest interval is the same, updates come
            // no faster than that.
            request.setInterval(1000);
            request.setFastestInterval(1000);

            // The timeout is armed before updates are requested. It runs on the main looper like
            // the callbacks, so the two do not run at the same time.
            handler.postDelayed(timeoutTask, 1000 * 30);

            fusedClient = LocationServices.getFusedLocationProviderClient(context);
            fusedClient.requestLocationUpdates(request, fusedCallback, Looper.getMainLooper());
        } else {
            // Without permission the listener is told at once. No timeout is armed and nothing
            // needs removing.
            listener.onLocationError(ErrorFactory.locationDisabled());
        }
    }

    private void startPlatformUpdates(DorriBexTrackingMode.DesiredAccuracy accuracy) {
        if (DeviceStatus.hasLocationPermission(context)) {
            String provider;

            // HIGH uses GPS, MEDIUM uses the network provider and LOW uses the passive provider.
            // Any other value falls back to GPS.
            switch(accuracy) {
                case HIGH:
                    provider = LocationManager.GPS_PROVIDER;
                    break;

                case MEDIUM:
                    provider = LocationManager.NETWORK_PROVIDER;
                    break;

                case LOW:
                    provider = LocationManager.PASSIVE_PROVIDER;
                    break;

                default:
                    provider = LocationManager.GPS_PROVIDER;
            }

            handler.postDelayed(timeoutTask, 1000 * 30);

            platformManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // A minimum time and distance of zero request every update the provider produces.
            platformManager.requestLocationUpdates(provider, 0, 0, platformListener, Looper.getMainLooper());
        } else {
            listener.onLocationError(ErrorFactory.locationDisabled());
        }
    }

    /**
     * Reads only the GPS provider's cached fix. It calls the listener directly instead of
     * onLocation, so the accuracy limit is not applied, lastLocation is not updated and the
     * timeout is not cancelled.
     */
    private void requestLastKnown() {
        if (DeviceStatus.hasLocationPermission(context)) {
            platformManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = platformManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // A latitude or longitude of exactly 0.0 counts as no fix, so a location at (0.0,
            // 12.5) is rejected like null.
            if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                if (
                (DeviceStatus.isMockLocation(context, location) && settings.isMockLocationAllowed())
                || !DeviceStatus.isMockLocation(context, location)
                ) {
                    location.setSpeed(0);

                    stopUpdates();
                    listener.onLocationFound(location);
                } else {
                    onError(ErrorFactory.mockLocation());
                }
            } else {
                onError(ErrorFactory.locationNotFound());
            }
        } else {
            listener.onLocationError(ErrorFactory.locationDisabled());
        }
    }

    /**
     * Asks the fused client for its cached location asynchronously. A failed task is reported as
     * locationNotFound, the same as an empty result.
     */
    public void requestLastLocation() {
        if (DeviceStatus.hasLocationPermission(context)) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
            fusedClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Uses the same zero-coordinate and mock rules as requestLastKnown and
                            // likewise bypasses the accuracy limit.
                            if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                                if (
                                (DeviceStatus.isMockLocation(context, location) && settings.isMockLocationAllowed())
                                || !DeviceStatus.isMockLocation(context, location)
                                ) {
                                    location.setSpeed(0);

                                    stopUpdates();
                                    listener.onLocationFound(location);
                                } else {
                                    onError(ErrorFactory.mockLocation());
                                }
                            } else {
                                onError(ErrorFactory.locationNotFound());
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            onError(ErrorFactory.locationNotFound());
                        }
                    });
        } else {
            listener.onLocationError(ErrorFactory.locationDisabled());
        }
    }

    /**
     * Removes updates only from the clients that were created. Both are set if both routes ran on
     * this instance, and neither is set if permission was missing.
     */
    private void stopUpdates() {
        if (platformManager != null) {
            platformManager.removeUpdates(platformListener);
        }

        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(fusedCallback);
        }
    }

    /**
     * Clears handler and timeoutTask after the first call, so any later call does nothing.
     */
    private void cancelTimeout() {
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);

            handler = null;
            timeoutTask = null;
        }
    }

    // Fires when no sufficiently accurate fix arrived in time; falls back to the last seen location.
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Updates are removed before the result is reported.
            stopUpdates();

            // Falls back to the last fix even if it missed the accuracy limit, using the same
            // zero-coordinate rule as the cached lookups.
            if (lastLocation != null && lastLocation.getLatitude() != 0.0 && lastLocation.getLongitude() != 0.0)  {
                listener.onLocationFound(lastLocation);
            } else {
                listener.onLocationError(ErrorFactory.locationTimeout());
            }
        }
    };

    public void start(DorriBexTrackingMode.DesiredAccuracy accuracy) {
        // Fused updates need both Play services and a connection. If either is missing the request
        // goes to the platform manager.
        if (DeviceStatus.isPlayServicesAvailable(context) && ConnectivityChecker.isConnected(context)) {
            startFusedUpdates(accuracy);
        } else {
            startPlatformUpdates(accuracy);
        }
    }

    public void refresh() {
        // Only Play services availability decides here; unlike start, connectivity is not checked.
        if (DeviceStatus.isPlayServicesAvailable(context)) {
            requestLastLocation();
        } else {
            requestLastKnown();
        }
    }
}
