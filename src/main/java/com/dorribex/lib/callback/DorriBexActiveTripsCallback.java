/*
 * Listener for an active-trips result: a DorriBexTrip on success, or a DorriBexError on failure.
 */
package com.dorribex.lib.callback;

import androidx.annotation.Keep;

import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.DorriBexTrip;

@Keep
public interface DorriBexActiveTripsCallback {
    void onSuccess(DorriBexTrip activeTrips);
    void onFailure(DorriBexError dorriBexError);
}
