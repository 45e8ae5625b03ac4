/*
 * Serializable wrapper that holds the list of ActiveTrips passed to its constructor and returns
 * that same list reference.
 */
package com.dorribex.lib.models;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class DorriBexTrip implements Serializable {
    @Keep private List<ActiveTrips> activeTrips;

    public DorriBexTrip(List<ActiveTrips> activeTrips) {
        this.activeTrips = activeTrips;
    }

    public List<ActiveTrips> getActiveTrips() {
        return activeTrips;
    }
}
