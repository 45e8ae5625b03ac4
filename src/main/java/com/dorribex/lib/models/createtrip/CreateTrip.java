/*
 * Wraps a list of DorriBexCreateTrip under data; it starts as an empty list, so getData returns
 * null only after setData(null).
 */
package com.dorribex.lib.models.createtrip;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CreateTrip {
    private List<DorriBexCreateTrip> data = new ArrayList<>();

    public List<DorriBexCreateTrip> getData() {
        return data;
    }
    public void setData(List<DorriBexCreateTrip> data) {
        this.data = data;
    }
}
