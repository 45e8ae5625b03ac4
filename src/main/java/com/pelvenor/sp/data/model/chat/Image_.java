/*
 * Pairs an original and a thumbnail string for a chat image, which Gson fills from the JSON keys
 * and Android carries across components as a Parcelable.
 */
package com.pelvenor.sp.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Image_ implements Parcelable
{

    @SerializedName("original")
    @Expose
    private String original;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    public final static Creator<Image_> CREATOR = new Creator<Image_>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Image_ createFromParcel(Parcel in) {
            return new Image_(in);
        }

        public Image_[] newArray(int size) {
            return (new Image_[size]);
        }

    }
            ;

    /**
     * readValue reads the type tag that writeValue stored before each value, so a null original or
     * thumbnail comes back as null. The two reads must follow the write order: original, then
     * thumbnail.
     */
    protected Image_(Parcel in) {
        this.original = ((String) in.readValue((String.class.getClassLoader())));
        this.thumbnail = ((String) in.readValue((String.class.getClassLoader())));
    }

    public Image_() {
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(original);
        dest.writeValue(thumbnail);
    }

    /**
     * Nothing here holds a file descriptor, so this returns 0.
     */
    public int describeContents() {
        return 0;
    }

}
