package com.pelvenor.sp.data.model.earnings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Earnings of one day of the requested week. The day sits in the "_id" group key.
 */
public class Earning {

    @SerializedName("_id")
    @Expose
    private Id id;
    @SerializedName("earnings")
    @Expose
    private Double earnings;

    public Id getId() {
        return id;
    }

    public Double getEarnings() {
        return earnings;
    }
}
