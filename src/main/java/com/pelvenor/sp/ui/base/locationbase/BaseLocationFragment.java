package com.pelvenor.sp.ui.base.locationbase;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.pelvenor.sp.ui.base.BaseFragment;

/**
 * Fragment twin of BaseLocationActivity: gets the device location through the fused location
 * provider. Subclasses call resolveMyLocationRequest and receive every fix in onLocationReceived
 * while their view exists.
 */
public abstract class BaseLocationFragment extends BaseFragment {
    private final LocationFetcher locationFetcher = new LocationFetcher(this, this::requireActivity, location -> {
        if (getView() != null) {
            onLocationReceived(location);
        }
    });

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

    /**
     * Starts location updates once; later calls while they run do nothing.
     */
    protected void requestContinuesLocation() {
        locationFetcher.requestContinuesLocation();
    }

    /**
     * Delivers the last known location, or a single fresh fix when none is known yet.
     */
    protected void requestLastKnownLocation() {
        locationFetcher.requestLastKnownLocation();
    }

    @Override
    public void onDestroyView() {
        locationFetcher.stop();
        super.onDestroyView();
    }
}
