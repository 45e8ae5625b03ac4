/*
 * Immutable bundle of a user id, an Android Location and an activity string, fixed at construction
 * and read through getters; unlike the trip models it is not Serializable.
 */
package com.dorribex.lib.models;

import android.location.Location;

import androidx.annotation.Keep;

@Keep
public class DorriBexLocation {
    @Keep private String userId;
    @Keep private Location location;
    @Keep private String activity;

    public DorriBexLocation(String userId, Location location, String activity) {
        this.userId = userId;
        this.location = location;
        this.activity = activity;
    }

    public String getActivity() {
        return activity;
    }

    public Location getLocation() {
        return location;
    }

    public String getUserId() {
        return userId;
    }
}
