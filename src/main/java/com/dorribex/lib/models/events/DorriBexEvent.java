/*
 * A read-only event record with no setters, so only deserialization fills it. Field names must
 * match the message keys exactly, and any key missing from the message leaves its field null.
 */
package com.dorribex.lib.models.events;

import androidx.annotation.Keep;

/**
 * One event of a DorriBexEvents message.
 */
@Keep
public class DorriBexEvent {
    @Keep private String event_id;
    @Keep private String event_type;
    @Keep private String user_id;
    @Keep private String trip_id;
    @Keep private String created_at;

    public String getEvent_id() {
        return event_id;
    }

    public String getEvent_type() {
        return event_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public String getCreated_at() {
        return created_at;
    }
}
