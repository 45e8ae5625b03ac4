/*
 * Holds two strings for one image, thumbnail and original, which Gson fills from same-named JSON
 * keys; a missing key leaves null.
 */
package com.pelvenor.sp.ui.homescreen.services.model;

import com.google.gson.annotations.SerializedName;

public class Image {

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("original")
    private String original;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getOriginal() {
        return original;
    }
}
