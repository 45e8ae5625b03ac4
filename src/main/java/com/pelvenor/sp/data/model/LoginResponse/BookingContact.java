/*
 * Holds the five strings of the contact object that ActiveBooking's contact field receives from
 * JSON, and lets them travel in a Parcel. writeToParcel and the Parcel constructor handle the
 * strings in the same order, and CREATOR calls that constructor when unparceling.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookingContact  implements Parcelable{

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the "fullMobile" value as received; it is not built from mobile and countryCode
     * here.
     */
    public String getFullMobile() {
        return fullMobile;
    }

    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("countryCode")
    private String countryCode;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("fullMobile")
    private String fullMobile;

    public static final Creator<BookingContact> CREATOR = new Creator<BookingContact>() {
        @Override
        public BookingContact createFromParcel(Parcel in) {
            return new BookingContact(in);
        }

        @Override
        public BookingContact[] newArray(int size) {
            return new BookingContact[size];
        }
    };

    /**
     * The order here must match the Parcel constructor. Parcel writes a null string as a marker,
     * so a null field comes back as null rather than as an empty string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobile);
        dest.writeString(countryCode);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(fullMobile);
    }

    /**
     * No-arg constructor that Gson uses to create the object before setting fields by reflection.
     */
    public BookingContact() {
    }

    protected BookingContact(Parcel in) {
        mobile = in.readString();
        countryCode = in.readString();
        name = in.readString();
        type = in.readString();
        fullMobile = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
