package com.dorribex.lib.models.gettrip;

import androidx.annotation.Keep;

import com.dorribex.lib.models.createtrip.DorriBexCreateTrip;

import java.util.ArrayList;
import java.util.List;

/**
 * A trip as the server describes it: the fields of a created trip plus the trip's events.
 */
@Keep
public class DorriBexTripDetail extends DorriBexCreateTrip {
    private List<Events> events = new ArrayList<>();

    public List<Events> getEvents() {
        return events;
    }
}
