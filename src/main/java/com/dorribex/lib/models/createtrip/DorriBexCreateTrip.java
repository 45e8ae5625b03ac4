/*
 * A plain holder for one created trip: its id, the owner's user_id, a tracking URL, timestamps,
 * the started, paused, ended and deleted flags, and its origins and destinations. @Keep preserves
 * the class and its member names through shrinking. The two lists start empty, so they can be
 * iterated before anything is set.
 */
package com.dorribex.lib.models.createtrip;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class DorriBexCreateTrip{
    private String created_at;

    /**
     * setDestinations and setOrigins replace the list reference itself, so passing null undoes the
     * empty default.
     */
    private List<Destination> destinations = new ArrayList<>();

    private String id;

    /**
     * The four status flags are Boolean objects and each may be null. Nothing here keeps them
     * consistent with one another, so a trip can be marked started and ended at once.
     */
    private Boolean is_deleted;

    private Boolean is_ended;

    private Boolean is_paused;

    private Boolean is_started;

    private List<Origin> origins = new ArrayList<>();

    /**
     * Kept as given, with no URL validation in this class.
     */
    private String trip_tracking_url;

    private String updated_at;

    private String user_id;

    public String getCreated_at() {
        return created_at;
    }

    public List<Destination> getDestinations() {
        return destinations;
    }

    public String getId() {
        return id;
    }

    public Boolean getIs_deleted() {
        return is_deleted;
    }

    public Boolean getIs_ended() {
        return is_ended;
    }

    public Boolean getIs_paused() {
        return is_paused;
    }

    public Boolean getIs_started() {
        return is_started;
    }

    public List<Origin> getOrigins() {
        return origins;
    }

    public String getTrip_tracking_url() {
        return trip_tracking_url;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDestinations(List<Destination> destinations) {
        this.destinations = destinations;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_deleted(Boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setIs_ended(Boolean is_ended) {
        this.is_ended = is_ended;
    }

    public void setIs_paused(Boolean is_paused) {
        this.is_paused = is_paused;
    }

    public void setIs_started(Boolean is_started) {
        this.is_started = is_started;
    }

    public void setOrigins(List<Origin> origins) {
        this.origins = origins;
    }

    public void setTrip_tracking_url(String trip_tracking_url) {
        this.trip_tracking_url = trip_tracking_url;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
