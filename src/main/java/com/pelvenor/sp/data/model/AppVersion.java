/*
 * Gson model of one version-check entry: each @SerializedName ties a JSON key to a field, and the
 * getters only return what was parsed. Nothing sets the fields afterwards, so a key missing from
 * the reply leaves a version at 0 and a popup text null.
 */
package com.pelvenor.sp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of appVersion/getCurrentVersions: the version numbers the app compares with its own
 * and the texts of the update popup.
 */
public class AppVersion {

    @SerializedName("updateTitleAtPopup")
    @Expose
    private String updateTitleAtPopup;
    @SerializedName("updateMessageAtPopup")
    @Expose
    private String updateMessageAtPopup;
    /**
     * The versions are ints, so they compare as numbers: 12 ranks above 9, whereas as text "12"
     * would sort before "9".
     */
    @SerializedName("criticalAndroidSPVersion")
    @Expose
    private int criticalAndroidSPVersion;
    @SerializedName("latestAndroidSPVersion")
    @Expose
    private int latestAndroidSPVersion;
    @SerializedName("criticalAndroidVersion")
    @Expose
    private int criticalAndroidVersion;

    public String getUpdateTitleAtPopup() {
        return updateTitleAtPopup;
    }

    public String getUpdateMessageAtPopup() {
        return updateMessageAtPopup;
    }

    public int getCriticalAndroidSPVersion() {
        return criticalAndroidSPVersion;
    }

    public int getLatestAndroidSPVersion() {
        return latestAndroidSPVersion;
    }

    public int getCriticalAndroidVersion() {
        return criticalAndroidVersion;
    }
}
