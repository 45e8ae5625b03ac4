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
 * Profile data for a user, plus static helpers that copy it into SessionStore, report it to
 * callbacks and sign out.
 */
public final class UserProfile {

    private List trips;
    private String userId;
    private String userName;
    private String firstName;
    private String email;
    private String phone;
    /**
     * The flags are boxed Booleans and stay null until they are set.
     */
    private Boolean isVerified;
    private Boolean isActive;
    private Boolean isPremium;
    private Boolean isBlocked;
    private Boolean isNotified;
    private Boolean isDeleted;

    /**
     * Wipes locations, trips and the offline trip and event stores, so nothing from the previous
     * user remains on the device.
     */
    private static void clearAllStores(Context context) {
        LocationStore.getInstance(context).clearAll();
        SubscriptionDao.getInstance(context).clearAll();
        OfflineTripDatabase.getInstance(context).clearAll();
        OfflineEventDb.getInstance(context).clearAll();
    }


    /**
     * Runs the steps in order with no catch. If one step throws, the steps after it are not run.
     */
    public static void logout(Context context, SessionStore sessionStore) {
        sessionStore.clear();
        DorriBexManager.getInstance(context).stopTracking();
        clearAllStores(context);
        DorriBexClient.getInstance(context).disconnect();
    }

    /**
     * Only the id, first name and flags are copied. Email, phone, user name and trips are not
     * stored in the session.
     */
    public static void saveProfile(SessionStore sessionStore,UserProfile userProfile) {
        sessionStore.setUserId(userProfile.getUserId());
        sessionStore.setAppId(userProfile.getFirstName());
        sessionStore.setGeofenceEvents(userProfile.isVerified());
        sessionStore.setTripsEvents(userProfile.isActive());
        sessionStore.setLocationEvents(userProfile.isPremium());
        sessionStore.setNearbyEvents(userProfile.isBlocked());
        sessionStore.setEventListener(userProfile.isNotified());
        sessionStore.setLocationListener(userProfile.isDeleted());
    }

    public static void notifyUserCallback(UserProfile userProfile,DorriBexCallback callback) {
        // A user name that is null or the literal text "null" becomes "".
        DorriBexUser dorriBexUser = new DorriBexUser(userProfile.getUserId(), userProfile.getUserName() != null && !userProfile.getUserName().equals("null") ? userProfile.getUserName() : "", userProfile.isVerified(), userProfile.isActive(), userProfile.isPremium(), userProfile.isBlocked(), userProfile.isNotified(), userProfile.isDeleted());
        callback.onSuccess(dorriBexUser);
    }


    /**
     * Behaves exactly like saveProfile.
     */
    public static void restoreProfile(SessionStore sessionStore,UserProfile userProfile) {
        saveProfile(sessionStore,userProfile);
    }

    public static String getUserAgent() {
        // Dalvik/2.1.0 is fixed text, whatever the runtime. The other parts come from DeviceInfo.
        return "DorriBexSDK/" + DeviceInfo.getSdkVersion() + " Dalvik/2.1.0" + " (Linux; U; Android " + DeviceInfo.getOsVersion() + "; " + DeviceInfo.getModel() + " Build/" + DeviceInfo.getDisplay() + ")";
    }


    public String getFirstName() {
        return firstName;
    }

    public void setNotified(Boolean notified) {
        isNotified = notified;
    }

    public void setFirstName(String firstName)
    {
        this.firstName=firstName;
    }

    public void setTrips(List trips) {
        this.trips = trips;
    }

    public String getUserName() {
        return userName;
    }

    public void setVerified(Boolean verified) {
        isVerified = verified;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Boolean isNotified()
    {
        return isNotified;
    }
    public void setPremium(Boolean premium) {
        isPremium = premium;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean isVerified() {
        return isVerified;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Boolean isPremium() {
        return isPremium;
    }

    public void setBlocked(Boolean blocked) {
        isBlocked = blocked;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean isDeleted() {
        return isDeleted;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public Boolean isActive() {
        return isActive;
    }

    public String getEmail() {
        return email;
    }

    public Boolean isBlocked() {
        return isBlocked;
    }

    public String getPhone() {
        return phone;
    }

    public List getTrips() {
        return trips;
    }

    public String getUserId() {
        return userId;
    }
}
