/*
 * Pairs a record id with a nested BookingId that Gson fills from the "bookingId" key. The record
 * can also travel in a Parcel through CREATOR, the Parcel constructor and writeToParcel, whose
 * layout holds the id string.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveBookingRequest implements Parcelable {
    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("bookingId")
    private BookingId bookingId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BookingId getBookingId() {
        return bookingId;
    }

    public void setBookingId(BookingId bookingId) {
        this.bookingId = bookingId;
    }
    /**
     * Looked up by name when unparceling, and delegates to the protected constructor.
     */
    public static final Creator<ActiveBookingRequest> CREATOR = new Creator<ActiveBookingRequest>() {
        @Override
        public ActiveBookingRequest createFromParcel(Parcel in) {
            return new ActiveBookingRequest(in);
        }

        @Override
        public ActiveBookingRequest[] newArray(int size) {
            return new ActiveBookingRequest[size];
        }
    };

    /**
     * Reads the one string that writeToParcel writes, so the read and write sides must stay in
     * step.
     */
    protected ActiveBookingRequest(Parcel in) {
        id = in.readString();
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
