/*
 * Holds the two URLs of an uploaded picture, filled by Gson from JSON and passable in a Parcel.
 * The Parcel constructor must read in the order writeToParcel writes, original first and thumbnail
 * second, or the two URLs swap.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * URLs of an uploaded picture, full size and thumbnail. Also the reply of user/uploadFile.
 */
public class Image implements Parcelable
{

    @SerializedName("original")
    @Expose
    private String original;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    public final static Creator<Image> CREATOR = new Creator<Image>() {

        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        public Image[] newArray(int size) {
            return (new Image[size]);
        }

    }
            ;

    public Image() {
    }

    /**
     * A Parcel carries no field names, so reading thumbnail first would put the full-size URL into
     * the thumbnail field.
     */
    protected Image(Parcel in) {
        original = in.readString();
        thumbnail = in.readString();
    }

    public String getOriginal() {
        return original;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(original);
        dest.writeString(thumbnail);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
