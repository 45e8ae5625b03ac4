package com.pelvenor.sp.ui.base.locationbase;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;

/**
 * Activity that gets the device location through the fused location provider. Subclasses call
 * resolveMyLocationRequest and receive every fix in onLocationReceived.
 */
public abstract class BaseLocationActivity extends BaseActivity {
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private boolean continuousUpdates;
    private boolean checkSettings;
    private boolean updatesRequested;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null && locationResult.getLastLocation() != null) {
                onLocationReceived(locationResult.getLastLocation());
            }
        }
    };

    private final LocationCallback singleFixCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            getFusedLocationClient().removeLocationUpdates(this);
            if (locationResult != null && locationResult.getLastLocation() != null) {
                onLocationReceived(locationResult.getLastLocation());
            }
        }
    };

    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                if (hasLocationPermission()) {
                    fetchLocation();
                }
            });

    private final ActivityResultLauncher<IntentSenderRequest> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), result -> fetchLocation());

    protected abstract void onLocationReceived(Location location);

    /**
     * Asks for the location permission (after showing the rationale when Android says it is due),
     * then, when checkSettings is set, for the device location setting the request needs. Then it
     * requests continuous updates, or a single fix when continuousUpdates is false.
     */
    protected void resolveMyLocationRequest(LocationRequest locationRequest, String rationale,
                                            boolean continuousUpdates, boolean checkSettings) {
        this.locationRequest = locationRequest;
        this.continuousUpdates = continuousUpdates;
        this.checkSettings = checkSettings;
        if (hasLocationPermission()) {
            checkSettingsAndFetch();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            new CustomAlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.text_ok), () -> permissionLauncher.launch(LOCATION_PERMISSIONS))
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
        LocationServices.getSettingsClient(this)
                .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build())
                .addOnSuccessListener(this, response -> fetchLocation())
                .addOnFailureListener(this, e -> {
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
    private void requestContinuesLocation() {
        if (updatesRequested || !hasLocationPermission()) {
            return;
        }
        updatesRequested = true;
        getFusedLocationClient().requestLocationUpdates(getLocationRequest(), locationCallback, Looper.getMainLooper());
    }

    /**
     * Delivers the last known location, or a single fresh fix when none is known yet.
     */
    private void requestLastKnownLocation() {
        if (!hasLocationPermission()) {
            return;
        }
        getFusedLocationClient().getLastLocation().addOnSuccessListener(this, location -> {
            if (location != null) {
                onLocationReceived(location);
            } else {
                getFusedLocationClient().requestLocationUpdates(LocationRequest.create()
                                .setPriority(getLocationRequest().getPriority()).setNumUpdates(1),
                        singleFixCallback, Looper.getMainLooper());
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            fusedLocationClient.removeLocationUpdates(singleFixCallback);
        }
        super.onDestroy();
    }

    private LocationRequest getLocationRequest() {
        if (locationRequest == null) {
            locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        return locationRequest;
    }

    private FusedLocationProviderClient getFusedLocationClient() {
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        return fusedLocationClient;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
