/*
 * A trip summary with getters and setters for every field, so it can be read from a response or
 * assembled field by field. Setters store what they are given, and fields never set keep their
 * defaults: an empty route, zero numbers and null strings.
 */
package com.dorribex.lib.models.tripsummary;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of one trip, from the server or built from the offline trip database.
 */
@Keep
public class DorriBexTripSummary {
    /**
     * Starts as an empty list, so getRoute is not null unless setRoute is given null.
     */
    private List<Route> route = new ArrayList<>();
    private long duration;
    private double distance_covered;
    private String user_id;
    private String trip_status;
    private String trip_id;
    private String project_id;

    public List<Route> getRoute() {
        return route;
    }

    public long getDuration() {
        return duration;
    }

    public double getDistance_covered() {
        return distance_covered;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getTrip_status() {
        return trip_status;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public String getProject_id() {
        return project_id;
    }

    /**
     * Replaces the list with the given reference; later changes to that list show through
     * getRoute.
     */
    public void setRoute(List<Route> route) {
        this.route = route;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDistance_covered(double distance_covered) {
        this.distance_covered = distance_covered;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTrip_status(String trip_status) {
        this.trip_status = trip_status;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }
}
