package com.pelvenor.sp.ui.base.locationbase;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.pelvenor.sp.ui.base.BaseActivity;

/**
 * Activity that gets the device location through the fused location provider. Subclasses call
 * resolveMyLocationRequest and receive every fix in onLocationReceived.
 */
public abstract class BaseLocationActivity extends BaseActivity {
    private final LocationFetcher locationFetcher = new LocationFetcher(this, () -> this, this::onLocationReceived);

    protected abstract void onLocationReceived(Location location);

    /**
     * Asks for the location permission (after showing the rationale when Android says it is due),
     * then, when checkSettings is set, for the device location setting the request needs. Then it
     * requests continuous updates, or a single fix when continuousUpdates is false.
     */
    protected void resolveMyLocationRequest(LocationRequest locationRequest, String rationale,
                                            boolean continuousUpdates, boolean checkSettings) {
        locationFetcher.resolveMyLocationRequest(locationRequest, rationale, continuousUpdates, checkSettings);
    }

    @Override
    protected void onDestroy() {
        locationFetcher.stop();
        super.onDestroy();
    }
}
