package com.dorribex.lib;

import android.location.Location;

import com.dorribex.lib.callback.DorriBexLocationCallback;
import com.dorribex.lib.callback.DorriBexTripCallback;
import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.models.ActivityFormatter;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.models.DorriBexError;

/**
 * Carries one changeTripState request from the location result to updateTrip. tripId holds the
 * tDes value from changeTripState.
 */
class TripLocationCallback implements DorriBexLocationCallback {
    final DorriBexManager manager;
    final DorriBexTrackingMode.TripAction tripAction;
    final String tripId;
    final String secondaryId;
    final DorriBexTripCallback callback;

    TripLocationCallback(DorriBexManager manager, DorriBexTrackingMode.TripAction action, String tripId,String secondaryId, DorriBexTripCallback callback) {
        this.manager = manager;
        this.tripAction = action;
        this.tripId = tripId;
        this.secondaryId = secondaryId;
        this.callback = callback;
    }

    @Override
    public void location(Location location) {
        manager.tripRepository.updateTrip(tripAction, tripId, secondaryId, location, callback);
    }

    @Override
    public void onFailure(DorriBexError error) {
        // One retry at HIGH accuracy. Its outcome goes to RetryLocationCallback, so a second
        // failure ends the request.
        try {
            manager.trackingManager.requestLocationWithAccuracy(DorriBexTrackingMode.DesiredAccuracy.HIGH, ActivityFormatter.activityKey, new RetryLocationCallback(this));
        } catch (WrappedException e) {
            callback.onFailure(ErrorFactory.locationRequestFailed());
        }
    }
}
