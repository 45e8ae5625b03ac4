/*
 * A plain holder for one trip origin, with the same members as Destination: coordinates, id,
 * loc_type, a reached flag, trip_id and string timestamps. @Keep preserves the class and its names
 * through code shrinking.
 */
package com.dorribex.lib.models.createtrip;

import androidx.annotation.Keep;

@Keep
public class Origin {
    private Coordinates coordinates;

    private String created_at;

    private String id;

    private String loc_type;

    /**
     * A nullable Boolean, so reached can be null, true or false.
     */
    private Boolean reached;

    private String trip_id;

    private String updated_at;

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getId() {
        return id;
    }

    public String getLoc_type() {
        return loc_type;
    }

    public Boolean getReached() {
        return reached;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoc_type(String loc_type) {
        this.loc_type = loc_type;
    }

    public void setReached(Boolean reached) {
        this.reached = reached;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
