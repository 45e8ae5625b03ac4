/*
 * Receives the fix requested by beginTrip and sends it, with the stored action, trip id and
 * description, to updateTrip, whose result goes to the caller's callback. A failed fix triggers
 * one more request at HIGH accuracy through RetryLocationCallback, which reports its own failure
 * instead of retrying again.
 */
package com.dorribex.lib;

import android.location.Location;

import com.dorribex.lib.callback.DorriBexLocationCallback;
import com.dorribex.lib.callback.DorriBexTripCallback;
import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.models.ActivityFormatter;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.models.DorriBexError;

/**
 * Carries one changeTripState request from the location result to updateTrip.
 */
class TripLocationCallback implements DorriBexLocationCallback {
    final DorriBexManager manager;
    final DorriBexTrackingMode.TripAction tripAction;
    final String tripId;
    final String description;
    final DorriBexTripCallback callback;

    TripLocationCallback(DorriBexManager manager, DorriBexTrackingMode.TripAction action, String tripId,String description, DorriBexTripCallback callback) {
        this.manager = manager;
        this.tripAction = action;
        this.tripId = tripId;
        this.description = description;
        this.callback = callback;
    }

    @Override
    public void location(Location location) {
        manager.apiClient.updateTrip(tripAction, tripId, description, location, callback);
    }

    @Override
    public void onFailure(DorriBexError error) {
        try {
            manager.trackingManager.requestLocationWithAccuracy(DorriBexTrackingMode.DesiredAccuracy.HIGH, ActivityFormatter.TRIP_ACCURACY_METERS, new RetryLocationCallback(this));
        } catch (WrappedException e) {
            callback.onFailure(ErrorFactory.locationRequestFailed());
        }
    }
}
