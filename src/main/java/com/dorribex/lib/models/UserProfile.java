/*
 * Carries a user's profile fields and offers static helpers that copy them into SessionStore,
 * report them to a DorriBexCallback as a DorriBexUser, and end the session on logout. saveProfile
 * and restoreProfile write the same fields. logout clears the session, stops tracking, empties
 * four local stores and disconnects the client, in that order. getUserAgent builds the SDK's
 * user-agent string from DeviceInfo.
 */
package com.dorribex.lib.models;

import android.content.Context;

import com.dorribex.lib.DorriBexManager;
import com.dorribex.lib.aws.DorriBexClient;
import com.dorribex.lib.callback.DorriBexCallback;
import com.dorribex.lib.device.DeviceInfo;
import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.storage2.LocationStore;
import com.dorribex.lib.storage2.OfflineEventDb;
import com.dorribex.lib.storage2.OfflineTripDatabase;
import com.dorribex.lib.storage2.SubscriptionDao;

import java.util.List;

/**
 * Fields are filled one by one through setters and none is required, so any getter may return
 * null.
 */
public final class UserProfile {

    /**
     * A raw List with no element type; nothing here reads its contents or stores them.
     */
    private List trips;
    private String userId;
    private String description;
    private String appId;
    private String message;
    private String sdkToken;
    /**
     * The event and listener flags are Boolean objects, so an unset flag is null and passes
     * through saveProfile and notifyUserCallback unchanged.
     */
    private Boolean geofenceEvents;
    private Boolean tripsEvents;
    private Boolean locationEvents;
    private Boolean nearbyEvents;
    private Boolean eventListener;
    private Boolean locationListener;

    /**
     * Empties the location store, the trip subscriptions, offline trips and offline events; logout
     * clears the session store separately.
     */
    private static void clearAllStores(Context context) {
        LocationStore.getInstance(context).clearAll();
        SubscriptionDao.getInstance(context).clearAll();
        OfflineTripDatabase.getInstance(context).clearAll();
        OfflineEventDb.getInstance(context).clearAll();
    }


    /**
     * Nothing is caught, so if one step throws, the later steps do not run. For example, a failure
     * in stopTracking leaves the local stores and the client connection in place.
     */
    public static void logout(Context context, SessionStore sessionStore) {
        sessionStore.clear();
        DorriBexManager.getInstance(context).stopTracking();
        clearAllStores(context);
        DorriBexClient.getInstance(context).disconnect();
    }

    /**
     * Only the id, app id and flags are copied. Message, sdk token, description and trips are not
     * stored in the session.
     */
    public static void saveProfile(SessionStore sessionStore,UserProfile userProfile) {
        sessionStore.setUserId(userProfile.getUserId());
        sessionStore.setAppId(userProfile.getAppId());
        sessionStore.setGeofenceEvents(userProfile.getGeofenceEvents());
        sessionStore.setTripsEvents(userProfile.getTripsEvents());
        sessionStore.setLocationEvents(userProfile.getLocationEvents());
        sessionStore.setNearbyEvents(userProfile.getNearbyEvents());
        sessionStore.setEventListener(userProfile.getEventListener());
        sessionStore.setLocationListener(userProfile.getLocationListener());
    }

    /**
     * Always reports success, with no failure path; a null userProfile or callback throws instead.
     */
    public static void notifyUserCallback(UserProfile userProfile,DorriBexCallback callback) {
        // A description that is null or the literal text "null" becomes "".
        DorriBexUser dorriBexUser = new DorriBexUser(userProfile.getUserId(), userProfile.getDescription() != null && !userProfile.getDescription().equals("null") ? userProfile.getDescription() : "", userProfile.getGeofenceEvents(), userProfile.getTripsEvents(), userProfile.getLocationEvents(), userProfile.getNearbyEvents(), userProfile.getEventListener(), userProfile.getLocationListener());
        callback.onSuccess(dorriBexUser);
    }


    /**
     * Does the same writes as saveProfile, field for field.
     */
    public static void restoreProfile(SessionStore sessionStore,UserProfile userProfile) {
        saveProfile(sessionStore,userProfile);
    }

    /**
     * Yields text shaped like DorriBexSDK/<sdk> Dalvik/2.1.0 (Linux; U; Android <os>; <model>
     * Build/<display>), where the Dalvik part is fixed text and the rest comes from DeviceInfo.
     */
    public static String getUserAgent() {
        return "DorriBexSDK/" + DeviceInfo.getSdkVersion() + " Dalvik/2.1.0" + " (Linux; U; Android " + DeviceInfo.getOsVersion() + "; " + DeviceInfo.getModel() + " Build/" + DeviceInfo.getDisplay() + ")";
    }


    public String getAppId() {
        return appId;
    }

    public void setEventListener(Boolean eventListener) {
        this.eventListener = eventListener;
    }

    public void setAppId(String appId)
    {
        this.appId=appId;
    }

    public void setTrips(List trips) {
        this.trips = trips;
    }

    public String getDescription() {
        return description;
    }

    public void setGeofenceEvents(Boolean geofenceEvents) {
        this.geofenceEvents = geofenceEvents;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getEventListener()
    {
        return eventListener;
    }
    public void setLocationEvents(Boolean locationEvents) {
        this.locationEvents = locationEvents;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getGeofenceEvents() {
        return geofenceEvents;
    }

    public void setLocationListener(Boolean locationListener) {
        this.locationListener = locationListener;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public Boolean getLocationEvents() {
        return locationEvents;
    }

    public void setNearbyEvents(Boolean nearbyEvents) {
        this.nearbyEvents = nearbyEvents;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean getLocationListener() {
        return locationListener;
    }

    public void setTripsEvents(Boolean tripsEvents) {
        this.tripsEvents = tripsEvents;
    }

    public Boolean getTripsEvents() {
        return tripsEvents;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getNearbyEvents() {
        return nearbyEvents;
    }

    /**
     * The token lives only in this object, because saveProfile does not store it.
     */
    public String getSdkToken() {
        return sdkToken;
    }

    public List getTrips() {
        return trips;
    }

    public String getUserId() {
        return userId;
    }
}
