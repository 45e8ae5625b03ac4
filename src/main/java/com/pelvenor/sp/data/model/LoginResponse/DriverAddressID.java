/*
 * Holds the driver's company address from the login reply, filled by Gson from JSON, and can be
 * passed between Android components in a Parcel. The Parcel constructor and writeToParcel move the
 * same single string, so the two must be changed together.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The driver's saved address, under "driverAddressID" in the login reply.
 */
public class DriverAddressID implements Parcelable
{

    @SerializedName("companyAddress")
    @Expose
    private String companyAddress;
    public final static Creator<DriverAddressID> CREATOR = new Creator<DriverAddressID>() {

        public DriverAddressID createFromParcel(Parcel in) {
            return new DriverAddressID(in);
        }

        public DriverAddressID[] newArray(int size) {
            return (new DriverAddressID[size]);
        }

    }
            ;

    public DriverAddressID() {
    }

    /**
     * Reads back the one string that writeToParcel wrote; a null address is written and read back
     * as null.
     */
    protected DriverAddressID(Parcel in) {
        companyAddress = in.readString();
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyAddress);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
