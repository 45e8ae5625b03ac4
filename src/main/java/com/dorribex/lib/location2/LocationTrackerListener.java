/*
 * Callback through which LocationTracker delivers an accepted location fix or a DorriBexError.
 */
package com.dorribex.lib.location2;

import android.location.Location;

import com.dorribex.lib.models.DorriBexError;

public interface LocationTrackerListener {
    void onLocationFound(Location location);
    void onLocationError(DorriBexError error);
}
