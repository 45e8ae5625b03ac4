/*
 * A plain holder of a point's type and coordinate list, filled by setters or a JSON reader;
 * getters return the stored list itself.
 */
package com.dorribex.lib.models.createtrip;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A GeoJSON point: type "Point" and coordinates as [longitude, latitude].
 */
@Keep
public class Coordinates {
    private String type;
    /**
     * Index 0 is longitude and 1 is latitude, the reverse of the usual latitude-first order.
     */
    private List<Double> coordinates;

    public String getType() {
        return type;
    }

    public List<Double> getCoordinates() {
        return coordinates;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCoordinates(List<Double> coordinates) {
        this.coordinates = coordinates;
    }
}
