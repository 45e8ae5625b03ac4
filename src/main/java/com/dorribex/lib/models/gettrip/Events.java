/*
 * A mutable event record with a getter and a setter for each of its six string fields. A JSON
 * reader can fill it from a server trip, or code can set it field by field from stored rows. Field
 * names match the payload keys.
 */
package com.dorribex.lib.models.gettrip;

import androidx.annotation.Keep;

/**
 * One event of a trip, from the server or from the offline event database.
 */
@Keep
public class Events {
    /**
     * The event's own id; trip_id is what ties it to its trip.
     */
    private String id;
    private String trip_id;
    private String event_type;
    private String user_id;
    /**
     * Null when the event has no location.
     */
    private String user_location_id;
    /**
     * Kept as the text it arrived with; nothing here parses it.
     */
    private String created_at;

    public String getId() {
        return id;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public String getEvent_type() {
        return event_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_location_id() {
        return user_location_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_location_id(String user_location_id) {
        this.user_location_id = user_location_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
