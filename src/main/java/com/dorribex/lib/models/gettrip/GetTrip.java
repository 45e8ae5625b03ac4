package com.dorribex.lib.models.gettrip;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper of the trip detail response; the trip is the first element of data.
 */
@Keep
public class GetTrip {
    private List<DorriBexTripDetail> data = new ArrayList<>();

    public List<DorriBexTripDetail> getData() {
        return data;
    }
}
