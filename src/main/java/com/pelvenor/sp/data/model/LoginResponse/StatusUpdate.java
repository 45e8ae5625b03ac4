/*
 * Records one status change, meaning the old and new codes with their texts plus a time stamp
 * string, as Gson parses it and as Android passes it between components as a Parcelable. The
 * Parcel constructor reads back exactly the sequence that writeToParcel writes: string, int,
 * string, int, string. Reordering or adding a field on only one side shifts every later read. The
 * setters let callers change any field after parsing.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusUpdate implements Parcelable {

    @SerializedName("newStatusText")
    @Expose
    private String newStatusText;
    @SerializedName("newStatus")
    @Expose
    private int newStatus;
    @SerializedName("previousStatusText")
    @Expose
    private String previousStatusText;
    @SerializedName("previousStatus")
    @Expose
    private int previousStatus;
    @SerializedName("timeStamp")
    @Expose
    private String timeStamp;


    /**
     * This is the only declared constructor, and CREATOR uses it to rebuild an object from a
     * Parcel.
     */
    protected StatusUpdate(Parcel in) {
        // readString returns null where writeString wrote null, so missing texts survive the round
        // trip.
        newStatusText = in.readString();
        newStatus = in.readInt();
        previousStatusText = in.readString();
        previousStatus = in.readInt();
        timeStamp = in.readString();
    }

    public static final Creator<StatusUpdate> CREATOR = new Creator<StatusUpdate>() {
        @Override
        public StatusUpdate createFromParcel(Parcel in) {
            return new StatusUpdate(in);
        }

        @Override
        public StatusUpdate[] newArray(int size) {
            return new StatusUpdate[size];
        }
    };

    public String getNewStatusText() {
        return newStatusText;
    }

    public void setNewStatusText(String newStatusText) {
        this.newStatusText = newStatusText;
    }

    public int getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(int newStatus) {
        this.newStatus = newStatus;
    }

    public String getPreviousStatusText() {
        return previousStatusText;
    }

    public void setPreviousStatusText(String previousStatusText) {
        this.previousStatusText = previousStatusText;
    }

    public int getPreviousStatus() {
        return previousStatus;
    }

    public void setPreviousStatus(int previousStatus) {
        this.previousStatus = previousStatus;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Zero means no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newStatusText);
        dest.writeInt(newStatus);
        dest.writeString(previousStatusText);
        dest.writeInt(previousStatus);
        dest.writeString(timeStamp);
    }
}
