/*
 * A route point with getters and setters for every field, so it can come from a response or be
 * built from stored data.
 */
package com.dorribex.lib.models.tripsummary;

import androidx.annotation.Keep;

import com.dorribex.lib.models.createtrip.Coordinates;

/**
 * One recorded point of a trip's route.
 */
@Keep
public class Route {
    private String activity;
    private double altitude;
    private String recorded_at;
    /**
     * Stays null until set, so readers of the position must allow for a point without coordinates.
     */
    private Coordinates coordinates;

    public String getActivity() {
        return activity;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getRecorded_at() {
        return recorded_at;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setRecorded_at(String recorded_at) {
        this.recorded_at = recorded_at;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }
}
