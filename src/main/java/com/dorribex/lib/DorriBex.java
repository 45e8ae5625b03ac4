/*
 * Exposes the library as static methods that each forward to one DorriBexManager held in a static
 * field. An initialize overload must run first: it stores the manager, and every forwarding call
 * goes through getInstance, which throws DorriBexRuntimeException while that field is null. Trip
 * state changes first write a batch size into the static ActivityFormatter.limit, 500 unless a
 * positive value is given, and then call changeTripState with a TripAction. A few paths never
 * touch the manager: rejected batch sizes, a null tracking mode, and the three permission or
 * settings requests, which go to DeviceStatus.
 */
package com.dorribex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.dorribex.lib.api.DorriBexLogger;
import com.dorribex.lib.callback.DorriBexActiveTripsCallback;
import com.dorribex.lib.callback.DorriBexCallback;
import com.dorribex.lib.callback.DorriBexCreateTripCallback;
import com.dorribex.lib.callback.DorriBexDeleteTripCallback;
import com.dorribex.lib.callback.DorriBexLocationCallback;
import com.dorribex.lib.callback.DorriBexLogoutCallback;
import com.dorribex.lib.callback.DorriBexSyncTripCallback;
import com.dorribex.lib.callback.DorriBexTripCallback;
import com.dorribex.lib.callback.DorriBexTripDetailCallback;
import com.dorribex.lib.callback.DorriBexTripStatusCallback;
import com.dorribex.lib.callback.DorriBexTripSummaryCallback;
import com.dorribex.lib.errors.DorriBexRuntimeException;
import com.dorribex.lib.util.DeviceStatus;
import com.dorribex.lib.models.ActivityFormatter;
import com.dorribex.lib.models.ErrorFactory;

import java.util.List;
import java.util.Map;

/**
 * Keep tells code shrinkers to retain this class, so apps can call the facade by name.
 */
@Keep
public class DorriBex {
    /**
     * Public values for callers to use; nothing in this class reads them.
     */
    public static final String EXTRA = "DorriBexHandler";
    public static final int REQUEST_CODE_BACKGROUND_LOCATION_PERMISSION = 10222;
    public static final int REQUEST_CODE_LOCATION_ENABLED = 10225;
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 10221;
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 10224;
    /**
     * Null until an initialize overload runs; each later initialize replaces it with what
     * DorriBexManager.getInstance returns for the given context.
     */
    private static DorriBexManager manager;

    public static void getTripStatus(String tripId, DorriBexTripStatusCallback callback) {
        getInstance().getTripStatus(tripId, callback);
    }

    public static void activeTrips(boolean isOfflineMode, DorriBexActiveTripsCallback callback) {
        getInstance().getActiveTrips(isOfflineMode, callback);
    }

    public static void subscribeUserLocation(String userId) {
        getInstance().subscribeUserLocations(userId);
    }

    public static void unSubscribeUserLocation(String userId) {
        getInstance().unsubscribeUserLocations(userId);
    }

    public static void allowMockLocation(boolean active) {
        getInstance().setAllowMockLocation(active);
    }

    public static void offlineLocationTracking(boolean active) {
        getInstance().setOfflineTracking(active);
    }

    public static void setDescription(String description) {
        getInstance().setDescription(description);
    }

    public static void logger(boolean active) {
        getInstance().setDebugLogging(active);
    }

    public static void setTrackingInAppState(DorriBexTrackingMode.AppState state) {
        getInstance().setAppState(state);
    }

    public static String getDeviceToken() {
        return getInstance().getDeviceToken();
    }

    public static void disableBatteryOptimization() {
        getInstance().requestIgnoreBatteryOptimization();
    }

    public static void exportToFile() {
        getInstance().clearDebugLog();
    }

    /**
     * A positive batchSize goes into ActivityFormatter.limit, a static that every trip call here
     * writes, so the value stays in the field until it is written again; for example,
     * forceStopTrip(id, 50, cb) leaves 50 there. Zero or a negative value instead reports
     * ErrorFactory.invalidArgument through callback.onFailure and reaches no manager, so it does
     * not throw even before initialize.
     */
    public static void forceStopTrip(String tripId, int batchSize, DorriBexTripCallback callback) {
        if (batchSize > 0) {
            ActivityFormatter.limit = batchSize;
            getInstance().changeTripState(DorriBexTrackingMode.TripAction.FORCE_STOP, tripId, null, callback);
            return;
        }
        // A null callback here throws NullPointerException, because onFailure is called on it
        // directly.
        callback.onFailure(ErrorFactory.invalidArgument());
    }

    /**
     * Resets the limit to 500 so that a batch size from an earlier call does not carry over to
     * this one.
     */
    public static void forceStopTrip(String tripId, DorriBexTripCallback callback) {
        ActivityFormatter.limit = 500;
        getInstance().changeTripState(DorriBexTrackingMode.TripAction.FORCE_STOP, tripId, null, callback);
    }

    /**
     * Same positive-batch check as forceStopTrip, but sends TripAction.STOP.
     */
    public static void stopTrip(String tripId, int batchSize, DorriBexTripCallback callback) {
        if (batchSize > 0) {
            ActivityFormatter.limit = batchSize;
            getInstance().changeTripState(DorriBexTrackingMode.TripAction.STOP, tripId, null, callback);
            return;
        }
        callback.onFailure(ErrorFactory.invalidArgument());
    }

    /**
     * Default batch of 500, like the other overloads that take no batchSize.
     */
    public static void stopTrip(String tripId, DorriBexTripCallback callback) {
        ActivityFormatter.limit = 500;
        getInstance().changeTripState(DorriBexTrackingMode.TripAction.STOP, tripId, null, callback);
    }

    /**
     * Same batch check; PAUSE, like every action except START, passes null where START passes the
     * description.
     */
    public static void pauseTrip(String tripId, int batchSize, DorriBexTripCallback callback) {
        if (batchSize > 0) {
            ActivityFormatter.limit = batchSize;
            getInstance().changeTripState(DorriBexTrackingMode.TripAction.PAUSE, tripId, null, callback);
            return;
        }
        callback.onFailure(ErrorFactory.invalidArgument());
    }

    /**
     * Only START forwards a description to changeTripState, and it goes through as given,
     * including null.
     */
    public static void startTrip(String tripId, String description, int batchSize, DorriBexTripCallback callback) {
        if (batchSize > 0) {
            ActivityFormatter.limit = batchSize;
            getInstance().changeTripState(DorriBexTrackingMode.TripAction.START, tripId, description, callback);
            return;
        }
        callback.onFailure(ErrorFactory.invalidArgument());
    }

    public static void startTrip(String tripId, String description, DorriBexTripCallback callback) {
        ActivityFormatter.limit = 500;
        getInstance().changeTripState(DorriBexTrackingMode.TripAction.START, tripId, description, callback);
    }

    /**
     * Same positive-batch rule, sending TripAction.RESUME.
     */
    public static void resumeTrip(String tripId, int batchSize, DorriBexTripCallback callback) {
        if (batchSize > 0) {
            ActivityFormatter.limit = batchSize;
            getInstance().changeTripState(DorriBexTrackingMode.TripAction.RESUME, tripId, null, callback);
            return;
        }
        callback.onFailure(ErrorFactory.invalidArgument());
    }

    public static void resumeTrip(String tripId, DorriBexTripCallback callback) {
        ActivityFormatter.limit = 500;
        getInstance().changeTripState(DorriBexTrackingMode.TripAction.RESUME, tripId, null, callback);
    }

    /**
     * Default batch of 500 before a PAUSE.
     */
    public static void pauseTrip(String tripId, DorriBexTripCallback callback) {
        ActivityFormatter.limit = 500;
        getInstance().changeTripState(DorriBexTrackingMode.TripAction.PAUSE, tripId, null, callback);
    }

    public static void subscribeTripStatus(String tripId) {
        getInstance().subscribeTripStatus(tripId);
    }

    public static void unSubscribeTripStatus(String tripId) {
        getInstance().unsubscribeFromTrip(tripId);
    }

    public static void setDeviceToken(String deviceToken) {
        getInstance().setDeviceToken(deviceToken);
    }

    /**
     * Pickup and dropoff lists of Double arrays are passed straight to the manager, which decides
     * their layout.
     */
    public static void createTrip(List<Double[]> pickup, List<Double[]> dropoff, boolean offline, DorriBexCreateTripCallback callback) {
        getInstance().createTrip(pickup, dropoff, offline, callback);
    }

    public static void deleteTrip(String tripId, DorriBexDeleteTripCallback callback) {
        getInstance().deleteTrip(tripId, callback);
    }

    public static void getTripSummary(String tripId, DorriBexTripSummaryCallback callback) {
        getInstance().getTripSummary(tripId, callback);
    }

    public static void getTripDetails(String tripId, DorriBexTripDetailCallback callback) {
        getInstance().getTripDetail(tripId, callback);
    }

    public static void syncTrip(String tripId, DorriBexSyncTripCallback callback) {
        getInstance().syncTrip(tripId, callback);
    }

    public static void getListenerStatus(DorriBexCallback callback) {
        getInstance().getUserStatus(callback);
    }

    public static void toggleListener(boolean locationListener, boolean eventListener, DorriBexCallback callback) {
        getInstance().toggleListener(locationListener, eventListener, callback);
    }

    /**
     * Makes the same getUserStatus call as getListenerStatus, so the two methods reach the manager
     * identically.
     */
    public static void getEventsStatus(DorriBexCallback callback) {
        getInstance().getUserStatus(callback);
    }

    public static void toggleEvents(boolean geofenceEvents, boolean tripsEvents, boolean locationEvents, boolean nearbyEvents, DorriBexCallback callback) {
        getInstance().toggleEvents(geofenceEvents, tripsEvents, locationEvents, nearbyEvents, callback);
    }

    /**
     * A null mode is logged as ErrorFactory.missingTrackingMode and returns before getInstance, so
     * it neither throws when uninitialized nor changes tracking.
     */
    public static void startTracking(DorriBexTrackingMode trackingMode) {
        if (trackingMode == null) {
            DorriBexLogger.logError(ErrorFactory.missingTrackingMode());
        } else {
            getInstance().startTracking(trackingMode);
        }
    }

    /**
     * The accuracy in metres has a floor of 10: 5 or 10 become 10, while 30 stays 30.
     */
    public static void updateCurrentLocation(DorriBexTrackingMode.DesiredAccuracy desiredAccuracy, int accuracyMeters) {
        // Exactly 10 takes the else branch with the same value, and zero or negative input such as
        // -5 also becomes 10; 11 passes through unchanged.
        if (accuracyMeters > 10) {
            getInstance().startLocationUpdates(desiredAccuracy, accuracyMeters);
        } else {
            getInstance().startLocationUpdates(desiredAccuracy, 10);
        }
    }

    /**
     * Applies the same 10-metre floor as updateCurrentLocation, then hands the callback to
     * requestLocationUpdates to receive the result.
     */
    public static void getCurrentLocation(DorriBexTrackingMode.DesiredAccuracy desiredAccuracy, int accuracyMeters, DorriBexLocationCallback callback) {
        if (accuracyMeters > 10) {
            getInstance().requestLocationUpdates(desiredAccuracy, accuracyMeters, callback);
        } else {
            getInstance().requestLocationUpdates(desiredAccuracy, 10, callback);
        }
    }

    public static void locationPublisher(boolean publish) {
        getInstance().setLocationPublisher(publish);
    }

    public static void notificationOpenedHandler(Intent intent) {
        getInstance().handleNotificationOpened(intent);
    }

    /**
     * Returns the Bundle that the manager builds from the map of string values.
     */
    public static Bundle notificationReceiveHandler(Map<String, String> values) {
        return getInstance().toBundle(values);
    }

    public static void subscribeEvents() {
        getInstance().setEventSubscription(true);
    }

    public static void unSubscribeEvents() {
        getInstance().setEventSubscription(false);
    }

    public static void subscribeLocation() {
        getInstance().setLocationSubscription(true);
    }

    public static void unSubscribeLocation() {
        getInstance().setLocationSubscription(false);
    }

    public static void stopTracking() {
        getInstance().stopTracking();
    }

    public static void createUser(String customId, DorriBexCallback callback) {
        getInstance().createUser(customId, callback);
    }

    public static void getUser(String userId, DorriBexCallback callback) {
        getInstance().getUser(userId, callback);
    }

    /**
     * Must run before any forwarding call: it stores the manager first, so the getInstance call on
     * the next line finds it.
     */
    public static void initialize(Context context, String publishKey) {
        manager = DorriBexManager.getInstance(context);
        getInstance().initializeWithKey(publishKey);
    }

    /**
     * Same order as the key-only overload, then passes the key, base URL and the IoT file name,
     * password, certificate id, endpoint and region to initializeIot.
     */
    public static void initialize(Context context, String publishKey, String baseUrl, String iotFileName, String iotPassword, String iotCertificateId, String iotEndpoint, String iotRegion) {
        manager = DorriBexManager.getInstance(context);
        getInstance().initializeIot(publishKey, baseUrl, iotFileName, iotPassword, iotCertificateId, iotEndpoint, iotRegion);
    }

    public static void logout(DorriBexLogoutCallback callback) {
        getInstance().logout(callback);
    }

    public static boolean isLocationTracking() {
        return getInstance().isTrackingActive();
    }

    public static boolean isBatteryOptimizationEnabled() {
        return getInstance().isBatteryOptimizationEnabled();
    }

    public static boolean checkBackgroundLocationPermission() {
        return getInstance().hasBackgroundLocationPermission();
    }

    public static boolean checkLocationServices() {
        return getInstance().isLocationEnabled();
    }

    public static boolean checkLocationPermission() {
        return getInstance().hasLocationPermission();
    }

    /**
     * These three requests take an Activity and go straight to DeviceStatus without calling
     * getInstance, so they do not depend on initialize.
     */
    public static void requestBackgroundLocationPermission(Activity activity) {
        DeviceStatus.requestBackgroundLocation(activity);
    }

    public static void requestLocationPermission(Activity activity) {
        DeviceStatus.requestLocation(activity);
    }

    public static void requestLocationServices(Activity activity) {
        DeviceStatus.openLocationSettings(activity);
    }

    /**
     * Reads the static field once into a local, so the null check and the returned value come from
     * the same read.
     */
    private static DorriBexManager getInstance() {
        DorriBexManager dorriBexManager = manager;
        if (dorriBexManager != null) {
            return dorriBexManager;
        }
        throw new DorriBexRuntimeException("DorriBex instance can't be with null context");
    }
}
