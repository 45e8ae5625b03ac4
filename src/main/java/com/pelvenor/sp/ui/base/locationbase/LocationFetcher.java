/*
 * Gets device location in a fixed order: permission, then an optional location-settings check,
 * then either continuous updates or one fix. resolveMyLocationRequest stores the request and two
 * flags that later callbacks read. Once permission is held it goes to checkSettingsAndFetch;
 * otherwise it asks for permission, first through a rationale dialog when Android says one is due.
 * The permission and settings launchers both come back into fetchLocation, which picks the update
 * mode from the stored flag. Each fix goes to the receiver, and stop() unregisters both callbacks
 * so the screen can ask again later.
 */
package com.pelvenor.sp.ui.base.locationbase;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.core.util.Supplier;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;

/**
 * Gets the device location through the fused location provider for BaseLocationActivity and
 * BaseLocationFragment, and hands every fix to their receiver. Made while the screen is
 * constructed, since it registers the screen's permission and settings requests.
 */
class LocationFetcher {
    /**
     * Both permissions are requested together, and hasLocationPermission accepts either one being
     * granted.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Read at each use and never in the constructor, because a fragment builds this object before
     * it has an activity.
     */
    private final Supplier<FragmentActivity> activity;
    private final Consumer<Location> receiver;
    /**
     * Created on first use by getFusedLocationClient, so null here means no location was ever
     * requested, which stop() relies on.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Null until resolveMyLocationRequest runs; getLocationRequest then falls back to a
     * high-accuracy default.
     */
    private LocationRequest locationRequest;
    private boolean continuousUpdates;
    private boolean checkSettings;
    /**
     * Keeps requestContinuesLocation from registering locationCallback twice; stop() clears it.
     */
    private boolean updatesRequested;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Only the newest location of a batched result is passed on.
            if (locationResult != null && locationResult.getLastLocation() != null) {
                receiver.accept(locationResult.getLastLocation());
            }
        }
    };

    private final LocationCallback singleFixCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Unregisters itself on the first result, even an empty one, so at most one fix is
            // delivered.
            getFusedLocationClient().removeLocationUpdates(this);
            if (locationResult != null && locationResult.getLastLocation() != null) {
                receiver.accept(locationResult.getLastLocation());
            }
        }
    };

    private final ActivityResultLauncher<String[]> permissionLauncher;
    private final ActivityResultLauncher<IntentSenderRequest> settingsLauncher;

    /**
     * activity gives the screen's activity once it has one; receiver gets each fix.
     */
    LocationFetcher(ActivityResultCaller screen, Supplier<FragmentActivity> activity, Consumer<Location> receiver) {
        this.activity = activity;
        this.receiver = receiver;
        // The result map is ignored and the permission is checked again. When it is denied nothing
        // happens and the receiver is never called. This path goes straight to fetchLocation, so
        // the settings check runs only when permission was already held at the call.
        permissionLauncher = screen.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            if (hasLocationPermission()) {
                fetchLocation();
            }
        });
        // The result code is ignored, so updates are requested whether the user accepted or
        // declined the settings change.
        settingsLauncher = screen.registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                result -> fetchLocation());
    }

    /**
     * Asks for the location permission (after showing the rationale when Android says it is due),
     * then, when checkSettings is set, for the device location setting the request needs. Then it
     * requests continuous updates, or a single fix when continuousUpdates is false.
     */
    void resolveMyLocationRequest(LocationRequest locationRequest, String rationale, boolean continuousUpdates, boolean checkSettings) {
        // Stored before any launch, because the permission and settings callbacks reach
        // fetchLocation later and read these fields.
        this.locationRequest = locationRequest;
        this.continuousUpdates = continuousUpdates;
        this.checkSettings = checkSettings;
        if (hasLocationPermission()) {
            checkSettingsAndFetch();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity.get(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The dialog cannot be dismissed without pressing OK, and OK is what launches the
            // permission request.
            new CustomAlertDialog.Builder(activity.get())
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(activity.get().getString(R.string.text_ok), () -> permissionLauncher.launch(LOCATION_PERMISSIONS))
                    .show();
        } else {
            permissionLauncher.launch(LOCATION_PERMISSIONS);
        }
    }

    private void checkSettingsAndFetch() {
        if (!checkSettings) {
            fetchLocation();
            return;
        }
        // These listeners are registered with the activity, so Play services drops them when that
        // activity stops.
        LocationServices.getSettingsClient(activity.get())
                .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build())
                .addOnSuccessListener(activity.get(), response -> fetchLocation())
                .addOnFailureListener(activity.get(), e -> {
                    // A resolvable failure opens the system dialog through settingsLauncher, which
                    // returns to fetchLocation. Any other failure fetches anyway.
                    if (e instanceof ResolvableApiException) {
                        settingsLauncher.launch(new IntentSenderRequest.Builder(
                                ((ResolvableApiException) e).getResolution()).build());
                    } else {
                        fetchLocation();
                    }
                });
    }

    private void fetchLocation() {
        if (continuousUpdates) {
            requestContinuesLocation();
        } else {
            requestLastKnownLocation();
        }
    }

    /**
     * Starts location updates once; later calls while they run do nothing.
     */
    void requestContinuesLocation() {
        // Returning without permission leaves updatesRequested false, so a later call can still
        // start updates.
        if (updatesRequested || !hasLocationPermission()) {
            return;
        }
        updatesRequested = true;
        // Callbacks run on the main looper, so the receiver is called on the UI thread.
        getFusedLocationClient().requestLocationUpdates(getLocationRequest(), locationCallback, Looper.getMainLooper());
    }

    /**
     * Delivers the last known location, or a single fresh fix when none is known yet.
     */
    void requestLastKnownLocation() {
        if (!hasLocationPermission()) {
            return;
        }
        getFusedLocationClient().getLastLocation().addOnSuccessListener(activity.get(), location -> {
            if (location != null) {
                receiver.accept(location);
            } else {
                // The one-shot request copies only the priority of the stored request, not its
                // interval.
                getFusedLocationClient().requestLocationUpdates(LocationRequest.create()
                                .setPriority(getLocationRequest().getPriority()).setNumUpdates(1),
                        singleFixCallback, Looper.getMainLooper());
            }
        });
    }

    /**
     * Stops the updates, when the screen (or its view) goes; they can be requested again after.
     */
    void stop() {
        // When the client is null nothing was ever registered. Resetting the flag lets
        // requestContinuesLocation start again.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            fusedLocationClient.removeLocationUpdates(singleFixCallback);
            updatesRequested = false;
        }
    }

    /**
     * This default applies when a fragment calls requestContinuesLocation or
     * requestLastKnownLocation before any resolveMyLocationRequest.
     */
    private LocationRequest getLocationRequest() {
        if (locationRequest == null) {
            locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        return locationRequest;
    }

    private FusedLocationProviderClient getFusedLocationClient() {
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity.get());
        }
        return fusedLocationClient;
    }

    private boolean hasLocationPermission() {
        // Either grant is enough; with coarse alone the fixes are approximate.
        return ContextCompat.checkSelfPermission(activity.get(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity.get(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
