/*
 * Immutable user settings record that pairs a user id and description with six Boolean switches
 * for geofence, trip, location and moving-geofence events and for event and location listener
 * status; the constructor fixes every field, and it is not Serializable.
 */
package com.dorribex.lib.models;

import androidx.annotation.Keep;

@Keep
public class DorriBexUser {
    @Keep private String userId;
    @Keep private String description;
    /**
     * Each switch is a boxed Boolean that the constructor accepts as null, so a caller testing one
     * in an if statement should compare it with Boolean.TRUE rather than unboxing it.
     */
    @Keep private Boolean geofenceEvents;
    @Keep private Boolean tripsEvents;
    @Keep private Boolean locationEvents;
    @Keep private Boolean movingGeofenceEvents;
    @Keep private Boolean eventListenerStatus;
    @Keep private Boolean locationListenerStatus;

    /**
     * There are eight positional arguments, six of them the same type, so their order must match
     * the field order above.
     */
    public DorriBexUser(
            String userId,
            String description,
            Boolean geofenceEvents,
            Boolean tripsEvents,
            Boolean locationEvents,
            Boolean movingGeofenceEvents,
            Boolean eventListenerStatus,
            Boolean locationListenerStatus) {
        this.userId = userId;
        this.description = description;
        this.geofenceEvents = geofenceEvents;
        this.tripsEvents = tripsEvents;
        this.locationEvents = locationEvents;
        this.movingGeofenceEvents = movingGeofenceEvents;
        this.eventListenerStatus = eventListenerStatus;
        this.locationListenerStatus = locationListenerStatus;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getEventListenerStatus() {
        return eventListenerStatus;
    }

    public Boolean getGeofenceEvents() {
        return geofenceEvents;
    }

    public Boolean getLocationEvents() {
        return locationEvents;
    }

    public Boolean getLocationListenerStatus() {
        return locationListenerStatus;
    }

    public Boolean getMovingGeofenceEvents() {
        return movingGeofenceEvents;
    }

    public Boolean getTripsEvents() {
        return tripsEvents;
    }

    public String getUserId() {
        return userId;
    }
}
