package com.pelvenor.sp.data.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvenor.sp.MyApplication;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;

import java.util.HashMap;

/**
 * The app's local store, kept in its SharedPreferences. Objects are stored as Gson JSON, and each
 * read builds a fresh object from what is stored.
 */
public abstract class CommonData {

    private static final String PREFS_NAME = "common_data";

    private static final String USER_DATA = "user_data";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String DORRIBEX_ID = "dorribex_id";
    private static final String LOCATION_PROVIDER = "location_provider";
    private static final String LOCATION_LATITUDE = "location_latitude";
    private static final String LOCATION_LONGITUDE = "location_longitude";
    private static final String WALLET = "wallet";
    private static final String NOTIFICATION = "notification";
    private static final String GPS_SWITCH = "gps_switch";
    private static final String LAST_TIME_UPDATE_LOCATION = "last_time_update_location";
    private static final String TUTORIAL_READ = "tutorial_read";
    private static final String BACKGROUND_PERMISSION_MESSAGE = "background_permission_message";

    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUserData(LoginResponse loginResponse) {
        prefs().edit().putString(USER_DATA, GSON.toJson(loginResponse)).apply();
    }

    /**
     * Null until a user has been saved.
     */
    public static LoginResponse getUserData() {
        return GSON.fromJson(prefs().getString(USER_DATA, null), LoginResponse.class);
    }

    public static LoginResponse getUserPreferences() {
        return getUserData();
    }

    /**
     * Stored as the server sends it, "scheme token": the auth header carries it whole and the
     * socket messages carry its second word.
     */
    public static void saveAccessToken(String token) {
        prefs().edit().putString(ACCESS_TOKEN, token).apply();
    }

    public static String getAccessToken() {
        return prefs().getString(ACCESS_TOKEN, null);
    }

    public static void updateFcmToken(String token) {
        prefs().edit().putString(FCM_TOKEN, token).apply();
    }

    public static String getFcmToken() {
        return prefs().getString(FCM_TOKEN, null);
    }

    public static void saveDorriBexId(String id) {
        prefs().edit().putString(DORRIBEX_ID, id).apply();
    }

    public static String getDorriBexId() {
        return prefs().getString(DORRIBEX_ID, null);
    }

    public static void saveLocation(Location location) {
        prefs().edit()
                .putString(LOCATION_PROVIDER, location.getProvider())
                .putLong(LOCATION_LATITUDE, Double.doubleToRawLongBits(location.getLatitude()))
                .putLong(LOCATION_LONGITUDE, Double.doubleToRawLongBits(location.getLongitude()))
                .apply();
    }

    /**
     * The last saved position, or null when none has been saved.
     */
    public static Location getLocation() {
        SharedPreferences prefs = prefs();
        if (!prefs.contains(LOCATION_LATITUDE))
            return null;
        Location location = new Location(prefs.getString(LOCATION_PROVIDER, null));
        location.setLatitude(Double.longBitsToDouble(prefs.getLong(LOCATION_LATITUDE, 0)));
        location.setLongitude(Double.longBitsToDouble(prefs.getLong(LOCATION_LONGITUDE, 0)));
        return location;
    }

    public static void saveWallet(double wallet) {
        prefs().edit().putLong(WALLET, Double.doubleToRawLongBits(wallet)).apply();
    }

    public static double getWallet() {
        return Double.longBitsToDouble(prefs().getLong(WALLET, Double.doubleToRawLongBits(0)));
    }

    /**
     * Keeps the data pairs of a push that arrived while the app was in the background.
     */
    public static void saveNotification(HashMap<String, String> notification) {
        prefs().edit().putString(NOTIFICATION, GSON.toJson(notification)).apply();
    }

    /**
     * Null when no notification is stored.
     */
    public static HashMap<String, String> getNotification() {
        return GSON.fromJson(prefs().getString(NOTIFICATION, null),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
    }

    public static void deleteNotificationData() {
        prefs().edit().remove(NOTIFICATION).apply();
    }

    public static void saveGPSSwitch(boolean gpsSwitch) {
        prefs().edit().putBoolean(GPS_SWITCH, gpsSwitch).apply();
    }

    public static boolean getGPSSwitch() {
        return prefs().getBoolean(GPS_SWITCH, false);
    }

    public static void saveLastTimeUpdateLocation(long time) {
        prefs().edit().putLong(LAST_TIME_UPDATE_LOCATION, time).apply();
    }

    public static long getLastTimeUpdateLocation() {
        return prefs().getLong(LAST_TIME_UPDATE_LOCATION, 0);
    }

    public static void saveTutorialRead(boolean read) {
        prefs().edit().putBoolean(TUTORIAL_READ, read).apply();
    }

    public static boolean getTutorialRead() {
        return prefs().getBoolean(TUTORIAL_READ, false);
    }

    public static void saveBackgroundPermissionMessage(boolean shown) {
        prefs().edit().putBoolean(BACKGROUND_PERMISSION_MESSAGE, shown).apply();
    }

    public static boolean getBackgroundPermissionMessage() {
        return prefs().getBoolean(BACKGROUND_PERMISSION_MESSAGE, false);
    }

    /**
     * Wipes the driver's session on logout or session expiry. What belongs to the device stays: the
     * FCM token (log-in sends it), the tutorial and permission-message flags, GPS and location.
     */
    public static void clearData() {
        prefs().edit().remove(USER_DATA).remove(ACCESS_TOKEN).remove(DORRIBEX_ID).remove(WALLET).remove(NOTIFICATION).apply();
    }
}
