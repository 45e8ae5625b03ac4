package com.dorribex.lib.models.tripsummary;

import androidx.annotation.Keep;

/**
 * Wrapper of the trip summary response; data is one summary.
 */
@Keep
public class TripSummary {
    private DorriBexTripSummary data;

    public DorriBexTripSummary getData() {
        return data;
    }
}
