/*
 * A point read by Gson from the "coordinates" array and passed between components in Parcels. In a
 * Parcel the list is written as its length followed by each double, and it is read back the same
 * way. A list of any size survives the round trip, and a null list comes back as null.
 */
package com.pelvenor.sp.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A point as [longitude, latitude], used for both the pickup and the delivery place.
 */
public class PickupCoordinates implements Parcelable
{

    @SerializedName("coordinates")
    @Expose
    private List<Double> coordinates = null;
    public final static Creator<PickupCoordinates> CREATOR = new Creator<PickupCoordinates>() {

        public PickupCoordinates createFromParcel(Parcel in) {
            return new PickupCoordinates(in);
        }

        public PickupCoordinates[] newArray(int size) {
            return (new PickupCoordinates[size]);
        }

    }
            ;

    public PickupCoordinates() {
    }

    /**
     * A size of -1 marks a null list and leaves coordinates null. For example, [13.4, 52.5] is
     * read as size 2, then 13.4, then 52.5.
     */
    protected PickupCoordinates(Parcel in) {
        int size = in.readInt();
        if (size >= 0) {
            coordinates = new ArrayList<>();
            for (int i = 0; i < size; i++)
                coordinates.add(in.readDouble());
        }
    }

    public List<Double> getCoordinates() {
        return coordinates;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as -1 and read back as null.
        dest.writeInt(coordinates == null ? -1 : coordinates.size());
        if (coordinates != null)
            for (Double value : coordinates)
                dest.writeDouble(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
