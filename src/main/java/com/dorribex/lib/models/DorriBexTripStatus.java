/*
 * Immutable, serializable snapshot of one trip's progress (position, speed, distance, elapsed
 * duration, pace and a start time string), all set once by the constructor and only read
 * afterwards through getters.
 */
package com.dorribex.lib.models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class DorriBexTripStatus implements Serializable {
    @Keep private String tripId;
    @Keep private double latitude;
    @Keep private double longitude;
    @Keep private int speed;
    @Keep private double distance;
    @Keep private long duration;
    @Keep private double pace;
    @Keep private String startedTime;

    /**
     * Arguments are positional and several share the double type, so swapping latitude and
     * longitude, or distance and pace, still compiles; keep the order tripId, latitude, longitude,
     * speed, distance, duration, pace, startedTime.
     */
    public DorriBexTripStatus(
            String tripId,
            double latitude,
            double longitude,
            int speed,
            double distance,
            long duration,
            double pace,
            String startedTime) {
        this.tripId = tripId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.distance = distance;
        this.duration = duration;
        this.pace = pace;
        this.startedTime = startedTime;
    }

    public double getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getPace() {
        return pace;
    }

    public int getSpeed() {
        return speed;
    }

    public String getStartedTime() {
        return startedTime;
    }

    public String getTripId() {
        return tripId;
    }
}
