/*
 * Handles the second location attempt of a trip state change: a fix sends the same updateTrip
 * request as TripLocationCallback, and a failure ends the request by passing its error to the
 * caller's callback.
 */
package com.dorribex.lib;

import android.location.Location;

import com.dorribex.lib.callback.DorriBexLocationCallback;
import com.dorribex.lib.models.DorriBexError;

class RetryLocationCallback implements DorriBexLocationCallback {
    final TripLocationCallback tripCallback;

    RetryLocationCallback(TripLocationCallback callback) {
        tripCallback = callback;
    }

    @Override
    public void location(Location location) {
        tripCallback.manager.apiClient.updateTrip(tripCallback.tripAction, tripCallback.tripId,tripCallback.description , location, tripCallback.callback);
    }

    @Override
    public void onFailure(DorriBexError error) {
        tripCallback.callback.onFailure(error);
    }
}
