package com.pelvenor.sp.data.model.earnings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Group key of an Earning: the day of the month.
 */
public class Id {

    @SerializedName("day")
    @Expose
    private int day;

    public int getDay() {
        return day;
    }
}
