package com.dorribex.lib.models;

import androidx.annotation.Keep;

/**
 * A location of another user, read by Gson from an MQTT message on users/<id>/locations. Field
 * names follow the location payload keys.
 */
@Keep
public class DorriBexLocationReceived {
    @Keep private String location_id;
    @Keep private String user_id;
    @Keep private double latitude;
    @Keep private double longitude;
    @Keep private String activity;
    @Keep private String recorded_at;

    public String getLocation_id() {
        return location_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getActivity() {
        return activity;
    }

    public String getRecorded_at() {
        return recorded_at;
    }
}
