/*
 * Holds one billed distance, read by Gson from the JSON key "billedDistance", and carries it
 * between Android components as a Parcelable. The parcel holds only that one double, so
 * writeToParcel and the Parcel constructor must stay in step.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DistanceBreakUp implements Parcelable
{

    @SerializedName("billedDistance")
    @Expose
    private double billedDistance;
    /**
     * Android calls createFromParcel to rebuild an instance from what writeToParcel wrote;
     * newArray returns an array of nulls for the framework to fill.
     */
    public final static Creator<DistanceBreakUp> CREATOR = new Creator<DistanceBreakUp>() {


        @SuppressWarnings({
                "unchecked"
        })
        public DistanceBreakUp createFromParcel(Parcel in) {
            return new DistanceBreakUp(in);
        }

        public DistanceBreakUp[] newArray(int size) {
            return (new DistanceBreakUp[size]);
        }

    }
            ;

    /**
     * There is no setter, so the value comes only from Gson or from a parcel.
     */
    public double getBilledDistance() {
        return billedDistance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * No args constructor for use in serialization
     *
     */
    public DistanceBreakUp() {
    }

    protected DistanceBreakUp(Parcel in) {
        this.billedDistance = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(billedDistance);
    }


}
