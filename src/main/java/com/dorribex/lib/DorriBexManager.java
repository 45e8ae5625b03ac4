/*
 * Routes the library's public operations through one process-wide instance. Each operation first
 * checks what it needs, such as a stored user id, network connectivity, location permission or
 * device location. It then hands the work to the API client, the location manager, the messaging
 * client or the offline trip, event and subscription stores. Failures go to the caller's callback
 * where one is passed; otherwise they are only logged. Trip state changes need a location fix
 * first: beginTrip asks LocationManager2 for one, and TripLocationCallback sends it with the
 * request to the server. setupTracking, reached from either initializer, stores the publish key
 * that createUser and getUser need, and fetches an auth token when none is stored.
 */
package com.dorribex.lib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorribex.lib.aws.DorriBexClient;
import com.dorribex.lib.api.DorriBexApiClient;
import com.dorribex.lib.api.DorriBexLogger;
import com.dorribex.lib.callback.DorriBexActiveTripsCallback;
import com.dorribex.lib.callback.DorriBexCallback;
import com.dorribex.lib.callback.DorriBexCompletionCallback;
import com.dorribex.lib.callback.DorriBexCreateTripCallback;
import com.dorribex.lib.callback.DorriBexDeleteTripCallback;
import com.dorribex.lib.callback.DorriBexLocationCallback;
import com.dorribex.lib.callback.DorriBexLogoutCallback;
import com.dorribex.lib.callback.DorriBexSyncTripCallback;
import com.dorribex.lib.callback.DorriBexTripCallback;
import com.dorribex.lib.callback.DorriBexTripDetailCallback;
import com.dorribex.lib.callback.DorriBexTripStatusCallback;
import com.dorribex.lib.callback.DorriBexTripSummaryCallback;
import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.location.LocationManager2;
import com.dorribex.lib.device.ForegroundTracker;
import com.dorribex.lib.models.ActiveTrips;
import com.dorribex.lib.models.ActivityFormatter;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.DorriBexTrip;
import com.dorribex.lib.models.TripRecord;
import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.storage2.DebugLogger;
import com.dorribex.lib.storage2.OfflineEventDb;
import com.dorribex.lib.storage2.OfflineTripDatabase;
import com.dorribex.lib.storage2.SubscriptionDao;
import com.dorribex.lib.util.ConnectivityChecker;
import com.dorribex.lib.util.DeviceStatus;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DorriBex singleton instance
 */
public final class DorriBexManager {

    /**
     * Created lazily by getInstance. Once it is set, contexts passed on later calls are ignored.
     */
    private static DorriBexManager instance;

    /**
     * Shared by nearly every method for the user id, auth token, publish key, tracking mode and
     * subscription state. Values written here by one method are what later checks in others read.
     */
    private SessionStore settings;
    /**
     * Holds the application context rather than the caller's context, so the singleton does not
     * keep an activity alive.
     */
    private Context appContext;
    /**
     * Package-private so that TripLocationCallback and RetryLocationCallback can send updateTrip
     * through it.
     */
    DorriBexApiClient apiClient;
    /**
     * Package-private so that TripLocationCallback can request a second fix through it when the
     * first one fails.
     */
    LocationManager2 trackingManager;

    /**
     * Initializing dependencies
     * @param context current activity's context
     */
    private DorriBexManager(Context context) {
        // setupTracking later casts this context to Application, which depends on it being the
        // application context.
        this.appContext = context.getApplicationContext();
        this.settings = SessionStore.getInstance(context);
        apiClient = DorriBexApiClient.getInstance(context);
        trackingManager = new LocationManager2(context);
    }

    /**
     * The method is synchronized so that concurrent first calls cannot build two instances. The
     * context matters only on the call that creates the instance.
     */
    public static synchronized DorriBexManager getInstance(Context context) {
        if (instance == null) {
            instance = new DorriBexManager(context);
        }
        return instance;
    }

    /**
     * Called only by changeTripState, after all of its checks have passed. It connects the
     * messaging client and asks for a fix at TRIP_ACCURACY_METERS. TripLocationCallback then sends
     * the action, id and description with that fix. A WrappedException from either connect or the
     * request is reported to the caller as locationRequestFailed.
     */
    private void beginTrip(final DorriBexTrackingMode.TripAction action, final String tripId,final String description, final DorriBexTripCallback callback) {
        try {
            DorriBexClient.getInstance(appContext).connect();

            trackingManager.requestLocation(ActivityFormatter.TRIP_ACCURACY_METERS, new TripLocationCallback(this, action, tripId, description, callback));

        } catch (WrappedException e) {
            callback.onFailure(ErrorFactory.locationRequestFailed());
        }
    }


    /**
     * Runs just before a token fetch when no auth token is stored. It overwrites any earlier app
     * state, offline tracking or MQTT choice with ALWAYS_ON, true and true.
     */
    private void applyDefaultSettings() {
        settings.setAppState(DorriBexTrackingMode.AppState.ALWAYS_ON);
        settings.setOfflineTracking(true);
        settings.setMqttEnabled(true);
    }

    /**
     * Copies only the "type" and "cid" entries, and a missing key is stored as null. An empty map
     * gives an empty Bundle. A null map throws inside the try, the exception is swallowed, and an
     * empty Bundle is returned as well.
     */
    Bundle toBundle(Map<String, String> data) {
        Bundle result = new Bundle();
        try {
            if (data.size() > 0) {
                result.putString("type", data.get("type"));
                result.putString("cid", data.get("cid"));
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The campaign id read from the intent is sent only when both a user id and the id itself are
     * non-empty. Otherwise the method returns silently.
     */
    void handleNotificationOpened(Intent intent) {
        String cid = ActivityFormatter.getCampaignId(intent);

        if (TextUtils.isEmpty(settings.getUserId()))
            return;
        if (TextUtils.isEmpty(cid))
            return;

        apiClient.sendCampaign(cid);
    }
    /**
     * A null state is logged as invalidParameter and nothing changes. Otherwise the state is
     * stored before restartTracking, so the restarted tracking reads the new value. Any exception
     * is swallowed.
     */
    public void setAppState(DorriBexTrackingMode.AppState state) {
        try {
            if (null == state) {
                DorriBexLogger.logError(ErrorFactory.invalidParameter());
                return;
            }
            DorriBexLogger.logInfo(state.toString() + " tracking enabled");
            settings.setAppState(state);
            trackingManager.restartTracking();
        } catch (Exception e) {
        }
    }

    /**
     * Needs a user id, location permission and enabled location. It passes a null callback, so
     * fixes are not handed back to the caller, and a WrappedException is swallowed.
     */
    void startLocationUpdates(DorriBexTrackingMode.DesiredAccuracy accuracy,int accuracyMeters) {
        if (TextUtils.isEmpty(settings.getUserId())) {
            DorriBexLogger.logError(ErrorFactory.userNotFound());
            return;
        }
        if (!DeviceStatus.hasLocationPermission(appContext) || !DeviceStatus.isLocationEnabled(appContext)) {
            DorriBexLogger.logError(ErrorFactory.locationUnavailable());
            return;
        }

        try {
            DorriBexClient.getInstance(appContext).connect();
            trackingManager.requestLocationWithAccuracy(accuracy,accuracyMeters, null);
        } catch (WrappedException e) {
        }
    }
    /**
     * Unlike startLocationUpdates, this method needs no user id and does not connect the messaging
     * client. Fixes go straight to the given callback, and a permission or location-services
     * problem is reported to it as locationUnavailable.
     */
    void requestLocationUpdates(DorriBexTrackingMode.DesiredAccuracy accuracy, int accuracyMeters, DorriBexLocationCallback locationCallback) {
        if (!DeviceStatus.hasLocationPermission(appContext) || !DeviceStatus.isLocationEnabled(appContext)) {
            locationCallback.onFailure(ErrorFactory.locationUnavailable());
            return;
        }

        try {
            trackingManager.requestLocationWithAccuracy(accuracy,accuracyMeters, locationCallback);
        } catch (WrappedException e) {
        }
    }

    /**
     * Changes the state of a trip after checking it against the locally stored trip.
     *
     * @param action   the requested change of the trip's state.
     * @param tripId   trip to change
     * @param callback receives the result or the error
     */
    public void changeTripState(final DorriBexTrackingMode.TripAction action, final  String tripId,final String description,final DorriBexTripCallback callback) {
        // Checks run in this order: an empty trip id, then a missing user id, then location
        // access. Each failure goes to the callback with its own error.
        if (TextUtils.isEmpty(tripId)) {
            callback.onFailure(ErrorFactory.invalidParameter());
            return;
        }
        if (TextUtils.isEmpty(settings.getUserId())) {
            callback.onFailure(ErrorFactory.userNotFound());
            return;
        }
        if (!DeviceStatus.hasLocationPermission(appContext) || !DeviceStatus.isLocationEnabled(appContext)) {
            callback.onFailure(ErrorFactory.locationUnavailable());
            return;
        }
        OfflineTripDatabase db = OfflineTripDatabase.getInstance(appContext);
        ActiveTrips trip = db.getTrip(tripId);
        // The state rules apply only when the local store returns a trip with a non-empty id. A
        // trip not known locally goes straight to beginTrip.
        if (!TextUtils.isEmpty(trip.getTripId())) {
            // For example, a stored trip that is not started fails PAUSE or RESUME with
            // tripNotStarted, while START passes this check.
            if (!trip.isStarted() && !action.equals(DorriBexTrackingMode.TripAction.START)) {
                callback.onFailure(ErrorFactory.tripNotStarted());
                return;
            }
            // An ended trip rejects any action that reaches this point, including START.
            if (trip.getEnded()) {
                callback.onFailure(ErrorFactory.tripAlreadyEnded());
                return;
            }
            // Together with the next two checks, this rejects repeats: START on a started trip,
            // PAUSE on a paused one, and RESUME on a running one. Any other combination reaches
            // beginTrip.
            if (trip.isStarted() && action.equals(DorriBexTrackingMode.TripAction.START)) {
                callback.onFailure(ErrorFactory.tripAlreadyStarted());
                return;
            }
            if (trip.isStarted() && trip.isPaused() && action.equals(DorriBexTrackingMode.TripAction.PAUSE)) {
                callback.onFailure(ErrorFactory.tripAlreadyPaused());
                return;
            }
            if (trip.isStarted() && !trip.isPaused() && action.equals(DorriBexTrackingMode.TripAction.RESUME)) {
                callback.onFailure(ErrorFactory.tripAlreadyResumed());
                return;
            }
        }

        beginTrip(action, tripId,description, callback);
    }

    /**
     * The mode is stored before restartTracking so the restart reads it. Without a user id or
     * location access, only an error is logged. Exceptions are swallowed.
     */
    public void startTracking(DorriBexTrackingMode trackingMode) {
        try {
            if (TextUtils.isEmpty(settings.getUserId())) {
                DorriBexLogger.logError(ErrorFactory.userNotFound());
                return;
            }
            if (!DeviceStatus.hasLocationPermission(appContext) || !DeviceStatus.isLocationEnabled(appContext)) {
                DorriBexLogger.logError(ErrorFactory.locationUnavailable());
                return;
            }
            DebugLogger.getInstance(appContext).log("Tracking Started");
            DorriBexLogger.logInfo("Tracking Started");
            settings.setTrackingMode(trackingMode);
            trackingManager.restartTracking();
        } catch (Exception e) {
        }
    }
    /**
     * The network check comes before the user check, so an offline device reports noNetwork even
     * when no user exists.
     */
    void getUserStatus(DorriBexCallback callback) {
        if (!ConnectivityChecker.isConnected(appContext)) {
            callback.onFailure(ErrorFactory.noNetwork());
            return;
        }
        if (TextUtils.isEmpty(settings.getUserId())) {
            callback.onFailure(ErrorFactory.userNotFound());
            return;
        }

        apiClient.fetchUserSettings(callback);
    }
    /**
     * Uses the same network-then-user order as getUserStatus before the API client handles the
     * logout.
     */
    void logout(DorriBexLogoutCallback callback) {
        if (!ConnectivityChecker.isConnected(appContext)) {
            callback.onFailure(ErrorFactory.noNetwork());
            return;
        }
        if (TextUtils.isEmpty(settings.getUserId())) {
            callback.onFailure(ErrorFactory.userNotFound());
            return;
        }
        apiClient.logout(callback);
    }

    /**
     * Initializes the messaging client with every configuration value null, unlike initializeIot,
     * and then runs the same setupTracking.
     */
    void initializeWithKey(String publishKey) {
        DorriBexClient.getInstance(appContext).initialize(null, null, null, null, null);
        setupTracking(publishKey);
    }
    /**
     * Needs network and a stored publish key. Registration needs an auth token, so when none is
     * stored the defaults are applied and a token is fetched first. registerUser then runs in
     * onComplete, and a token failure goes to the same callback.
     */
    void createUser(final String customId, final DorriBexCallback callback) {
        if (!ConnectivityChecker.isConnected(appContext)) {
            callback.onFailure(ErrorFactory.noNetwork());
            return;
        }
        if (TextUtils.isEmpty(settings.getPublishKey())) {
            callback.onFailure(ErrorFactory.invalidParameter());
            return;
        }

        if (null == settings.getAuthToken()) {
            applyDefaultSettings();
            apiClient.fetchToken(new DorriBexCompletionCallback() {
                @Override
                public void onComplete() {
                    apiClient.registerUser(customId, callback);
                }

                @Override
                public void onFailure(DorriBexError error) {
                    callback.onFailure(error);
                }
            });
            return;
        }

        apiClient.registerUser(customId, callback);
    }



    /**
     * Needs no user id or network. Only a trip present in the trip store is deleted. Its row, its
     * stored events and its subscription entry are removed in that order before
     * onSuccess("Success").
     */
    public void deleteTrip(String tripId, DorriBexDeleteTripCallback callback) {
        OfflineTripDatabase tripDatabase = OfflineTripDatabase.getInstance(appContext);
        OfflineEventDb eventDb = OfflineEventDb.getInstance(appContext);
        SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(appContext);

        if (tripDatabase.tripExists(tripId)) {
            tripDatabase.deleteTrip(tripId);
            eventDb.clearTripEvents(tripId);
            subscriptionDao.removeTrip(tripId);
            callback.onSuccess("Success");
        } else {
            callback.onFailure(ErrorFactory.offlineTripNotFound());
        }
    }

    /**
     * Only an existing, ended trip that hasNotSyncedTrip accepts can be synced. Any other case
     * fails with the matching error.
     */
    public void syncTrip(String tripId, DorriBexSyncTripCallback callback) {
        if (TextUtils.isEmpty(settings.getUserId())) {
            callback.onFailure(ErrorFactory.userNotFound());
            return;
        }
        OfflineTripDatabase tripDatabase = OfflineTripDatabase.getInstance(appContext);
        if (!tripDatabase.tripExists(tripId)) {
            callback.onFailure(ErrorFactory.offlineTripNotFound());
            return;
        }
        if (!tripDatabase.isTripEnded(tripId)) {
            callback.onFailure(ErrorFactory.tripNotEnded());
            return;
        }
        if (!tripDatabase.hasNotSyncedTrip(tripId)) {
            // The error carries the trip's current sync status, for example SYNC_INITIATED after
            // an earlier offline call.
            callback.onFailure(ErrorFactory.syncFailed(tripDatabase.getTrip(tripId).getSyncStatus()));
            return;
        }

        // The status is marked before the connectivity check. Offline, the trip keeps
        // SYNC_INITIATED and the caller gets onSuccess("sync_initiated") rather than an error.
        tripDatabase.updateSyncStatus(tripId, OfflineTripDatabase.SyncStatus.SYNC_INITIATED.getValue());
        if (!ConnectivityChecker.isConnected(appContext)) {
            callback.onSuccess("sync_initiated");
            return;
        }

        apiClient.syncTrip(tripId, tripDatabase, callback);
    }

    /**
     * Served only by the server, so no network means noNetwork even when a local copy of the trip
     * exists.
     */
    public void getTripDetail(String tripId, DorriBexTripDetailCallback callback) {
        if (TextUtils.isEmpty(tripId)) {
            callback.onFailure(ErrorFactory.invalidParameter());
            return;
        }
        if (!ConnectivityChecker.isConnected(appContext)) {
            callback.onFailure(ErrorFactory.noNetwork());
            return;
        }
        if (TextUtils.isEmpty(settings.getUserId())) {
            callback.onFailure(ErrorFactory.userNotFound());
            return;
        }

        apiClient.getTripDetail(tripId, callback);
    }
    /**
     * Only the trip id is checked here; user and network rules, if any, are left to TripRecord.
     */
    void getTripStatus(String tripId, DorriBexTripStatusCallback callback) {
        if (TextUtils.isEmpty(tripId)) {
            callback.onFailure(ErrorFactory.invalidParameter());
            return;
        }
        TripRecord.getTripStatus(appContext, tripId, callback);
    }

    /**
     * A trip in the local store is summarised locally, even offline. Otherwise the server is asked
     * when connected, and noNetwork is reported when it is not.
     */
    public void getTripSummary(String tripId, DorriBexTripSummaryCallback callback) {
        if (TextUtils.isEmpty(tripId)) {
            callback.onFailure(ErrorFactory.invalidParameter());
            return;
        }
        if (TextUtils.isEmpty(settings.getUserId())) {
            callback.onFailure(ErrorFactory.userNotFound());
            return;
        }

        OfflineTripDatabase tripDatabase = OfflineTripDatabase.getInstance(appContext);
        if (tripDatabase.tripExists(tripId)) {
            tripDatabase.getTripSummary(tripId, callback);
            return;
        }
        if (ConnectivityChecker.isConnected(appContext)) {
            apiClient.getTripSummary(tripId, callback);
            return;
        }

        callback.onFailure(ErrorFactory.noNetwork());
    }
    /**
     * Each of the six configuration strings must be non-empty, and only the first missing one is
     * logged before returning. publishKey is not checked here; setupTracking handles it.
     */
    void initializeIot(String publishKey, String baseUrl, String iotFileName, String iotPassword,
                       String iotCertificateId, String iotEndpoint, String iotRegion) {
        if (TextUtils.isEmpty(baseUrl)) {
            DorriBexLogger.logError(ErrorFactory.configurationError("Base url not found"));
            return;
        }
        if (TextUtils.isEmpty(iotFileName)) {
            DorriBexLogger.logError(ErrorFactory.configurationError("Iot fileName not found"));
            return;
        }
        if (TextUtils.isEmpty(iotPassword)) {
            DorriBexLogger.logError(ErrorFactory.configurationError("Iot password not found"));
            return;
        }
        if (TextUtils.isEmpty(iotCertificateId)) {
            DorriBexLogger.logError(ErrorFactory.configurationError("Iot certificateId not found"));
            return;
        }
        if (TextUtils.isEmpty(iotEndpoint)) {
            DorriBexLogger.logError(ErrorFactory.configurationError("Iot endpoint not found"));
            return;
        }
        if (TextUtils.isEmpty(iotRegion)) {
            DorriBexLogger.logError(ErrorFactory.configurationError(" Iot regions not found"));
            return;
        }

        // The base url is stored before the client is initialized and before setupTracking can
        // fetch a token.
        settings.setBaseUrl(baseUrl);
        DorriBexClient.getInstance(appContext).initialize(iotFileName, iotPassword, iotCertificateId, iotEndpoint, iotRegion);
        setupTracking(publishKey);
    }

    /**
     * With offline true, the trip is created only locally: a generated id, a trip row and a
     * "created" event. pickup and dropoff are not used in that branch. Otherwise the server
     * creates the trip.
     */
    public void createTrip(List pickup, List dropoff,boolean offline,DorriBexCreateTripCallback callback) {
        if (TextUtils.isEmpty(settings.getUserId())) {
            callback.onFailure(ErrorFactory.userNotFound());
            return;
        }
        if (offline) {
            try {
                OfflineEventDb eventDb = OfflineEventDb.getInstance(appContext);
                OfflineTripDatabase tripDb = OfflineTripDatabase.getInstance(appContext);

                // The trip row is inserted before the "created" event, and the callback receives
                // the row read back from the store. A WrappedException at any step becomes
                // tripCreationFailed, and rows already written are left as they are.
                String tripId = ActivityFormatter.generateTripId();
                tripDb.insertTrip(settings.getUserId(), tripId);
                eventDb.insertEvent(settings.getUserId(), tripId, null, "created");
                callback.onSuccess(tripDb.getCreateTrip(tripId));
            } catch (WrappedException e) {
                callback.onFailure(ErrorFactory.tripCreationFailed());
            }
            return;
        }
        apiClient.createTrip(pickup, dropoff, callback);
    }
    /**
     * Only stores the flag and logs it; no tracking restart follows.
     */
    void setAllowMockLocation(boolean isMockEnabled) {
        DorriBexLogger.logInfo(isMockEnabled ? "Allow mock location enabled" : "Allow mock location disabled");
        settings.setMockLocationAllowed(isMockEnabled);
    }
    /**
     * In offline mode the local store answers even without network. Otherwise the server answers.
     */
    void getActiveTrips(boolean isOfflineMode, DorriBexActiveTripsCallback callback) {
        if (TextUtils.isEmpty(settings.getUserId())) {
            callback.onFailure(ErrorFactory.userNotFound());
            return;
        }

        if (isOfflineMode) {
            OfflineTripDatabase db = OfflineTripDatabase.getInstance(appContext);
            DorriBexTrip trips = db.getActiveTrips();
            callback.onSuccess(trips);
            return;
        }

        apiClient.getActiveTrips(callback);
    }
    /**
     * Requires network and a user id before sending the location and event listener flags.
     */
    void toggleListener(boolean locationListener, boolean eventListener, DorriBexCallback callback) {
        if (!ConnectivityChecker.isConnected(appContext)) {
            callback.onFailure(ErrorFactory.noNetwork());
            return;
        }
        if (TextUtils.isEmpty(settings.getUserId())) {
            callback.onFailure(ErrorFactory.userNotFound());
            return;
        }

        apiClient.updateUserSettings(locationListener, eventListener, callback);
    }

    /**
     * Checks network, then user, before sending the four event flags together.
     */
    void toggleEvents(boolean geofenceEvents,
                      boolean tripsEvents,
                      boolean locationEvents,
                      boolean nearbyEvents,
                      DorriBexCallback callback) {
        if (!ConnectivityChecker.isConnected(appContext)) {
            callback.onFailure(ErrorFactory.noNetwork());
            return;
        }
        if (TextUtils.isEmpty(settings.getUserId())) {
            callback.onFailure(ErrorFactory.userNotFound());
            return;
        }

        apiClient.updateEventSettings(geofenceEvents, tripsEvents, locationEvents,nearbyEvents, callback);
    }

    /**
     * Delegates the check to DeviceStatus with the application context.
     */
    boolean hasBackgroundLocationPermission() {
        return DeviceStatus.hasBackgroundLocationPermission(appContext);
    }

    /**
     * Each call registers another ForegroundTracker on the Application. The publish key is stored
     * before the connectivity and emptiness checks, so an empty or offline key is still saved. A
     * token is fetched only when none is stored, and its result is only logged.
     */
    void setupTracking(String publishKey) {
        ((Application)appContext).registerActivityLifecycleCallbacks(new ForegroundTracker(appContext, settings, trackingManager));

        settings.setPublishKey(publishKey);
        if (!ConnectivityChecker.isConnected(appContext)) {
            DorriBexLogger.logError(ErrorFactory.noNetwork());
            return;
        }

        if (TextUtils.isEmpty(publishKey)) {
            DorriBexLogger.logError(ErrorFactory.invalidParameter());
            return;
        }

        if (null == settings.getAuthToken()) {
            applyDefaultSettings();
            apiClient.fetchToken(new DorriBexCompletionCallback() {
                @Override
                public void onComplete() {
                    DorriBexLogger.logInfo("Success");
                }

                @Override
                public void onFailure(DorriBexError error) {
                    DorriBexLogger.logError(error);
                }
            });
        }
    }

    /**
     * Same user-creation fallback as createUser, but fetchUser runs after the user exists.
     */
    void getUser(final String userId, final DorriBexCallback callback) {
        if (!ConnectivityChecker.isConnected(appContext)) {
            callback.onFailure(ErrorFactory.noNetwork());
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            callback.onFailure(ErrorFactory.invalidParameter());
            return;
        }
        if (TextUtils.isEmpty(settings.getPublishKey())) {
            callback.onFailure(ErrorFactory.invalidParameter());
            return;
        }

        if (null == settings.getAuthToken()) {
            applyDefaultSettings();
            apiClient.fetchToken(new DorriBexCompletionCallback() {
                @Override
                public void onComplete() {
                    apiClient.fetchUser(userId, callback);
                }

                @Override
                public void onFailure(DorriBexError error) {
                    callback.onFailure(error);
                }
            });
            return;
        }

        apiClient.fetchUser(userId, callback);
    }
    /**
     * The flag is stored first. On enabling, the location count is uploaded before pending locations
     * are published.
     */
    public void setLocationPublisher(boolean enabled) {
        try {
            settings.setMqttEnabled(enabled);
            if (enabled) {
                trackingManager.uploadLocationCount();
                trackingManager.publishPendingLocations();
                DorriBexLogger.logInfo("Location publisher enabled");
            } else {
                DorriBexLogger.logInfo("Location publisher disabled");
            }
        } catch (Exception e) {
            // No Action
        }
    }

    boolean hasLocationPermission() {
        return DeviceStatus.hasLocationPermission(appContext);
    }
    /**
     * Checks network, then a non-empty description, then a user id. Failures are only logged,
     * because there is no callback.
     */
    void setDescription(String description) {

        if (!ConnectivityChecker.isConnected(appContext)) {
            DorriBexLogger.logError(ErrorFactory.noNetwork());
            return;
        }

        if (TextUtils.isEmpty(description)) {
            DorriBexLogger.logError(ErrorFactory.invalidParameter());
            return;
        }

        if (TextUtils.isEmpty(settings.getUserId())) {
            DorriBexLogger.logError(ErrorFactory.userNotFound());
            return;
        }

        apiClient.updateUserProfile(description);
    }
    void setDebugLogging(boolean isDebugLogging) {
        settings.setDebugLogging(isDebugLogging);
    }

    /**
     * Reports whether device location is on, which most location and trip methods here also
     * require.
     */
    boolean isLocationEnabled() {
        return DeviceStatus.isLocationEnabled(appContext);
    }
    void requestIgnoreBatteryOptimization() {
        DeviceStatus.requestIgnoreBatteryOptimization(appContext);
    }
    /**
     * The device token is stored before any check, so it is kept even offline or with an empty
     * value. The server sync runs only when a user id exists.
     */
    void setDeviceToken(String deviceToken) {
        settings.setDeviceToken(deviceToken);

        if (!ConnectivityChecker.isConnected(appContext)) {
            DorriBexLogger.logError(ErrorFactory.noNetwork());
            return;
        }

        if (TextUtils.isEmpty(deviceToken)) {
            DorriBexLogger.logError(ErrorFactory.invalidParameter());
            return;
        }

        if (TextUtils.isEmpty(settings.getUserId()))
            return;

        apiClient.syncUser();
    }
    /**
     * Logs the change, stores the flag, then restarts tracking so the restart reads it. Exceptions
     * are swallowed.
     */
    public void setOfflineTracking(boolean isEnabled) {
        try {
            if (isEnabled) {
                DorriBexLogger.logInfo("Offline tracking enabled");
            } else {
                DorriBexLogger.logInfo("Offline tracking disabled");
            }
            settings.setOfflineTracking(isEnabled);
            trackingManager.restartTracking();
        } catch (Exception e) {
        }
    }
    void clearDebugLog() {
        DebugLogger.getInstance(appContext).clear();
    }
    /**
     * tripId is looked up in SubscriptionDao and stored as the subscribed trip id. This replaces
     * any earlier subscription; an identical id is rejected as alreadySubscribed.
     */
    void subscribeTripStatus(String tripId) {
        if (TextUtils.isEmpty(tripId)) {
            DorriBexLogger.logError(ErrorFactory.invalidParameter());
            return;
        }

        SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(appContext);
        if (!subscriptionDao.hasTrip(tripId)) {
            DorriBexLogger.logError(ErrorFactory.tripNotFound());
            return;
        }
        // The stored id is compared only when it is non-empty. A different trip id replaces the
        // current subscription.
        if (!TextUtils.isEmpty(settings.getSubscribedTripId()))
            if (settings.getSubscribedTripId().equals(tripId)) {
                DorriBexLogger.logError(ErrorFactory.alreadySubscribed());
                return;
            }

        DorriBexLogger.logInfo("Subscribed successfully");
        settings.setSubscribedTripId(tripId);
    }
    /**
     * Needs network, a user id and the event listener flag in settings. The subscribed flag is
     * stored before the client connects or unsubscribes, so it changes even if that client call
     * fails.
     */
    void setEventSubscription(boolean isSubscribed) {
        if (!ConnectivityChecker.isConnected(appContext)) {
            DorriBexLogger.logError(ErrorFactory.noNetwork());
            return;
        }

        if (TextUtils.isEmpty(settings.getUserId())) {
            DorriBexLogger.logError(ErrorFactory.userNotFound());
            return;
        }
        if (!settings.getEventListener()) {
            DorriBexLogger.logError(ErrorFactory.featureDisabled());
            return;
        }

        settings.setEventsSubscribed(isSubscribed);
        if (isSubscribed) {
            DorriBexLogger.logInfo("Subscribed successfully");
            DorriBexClient.getInstance(appContext).connect();
        } else {
            DorriBexLogger.logInfo("Unsubscribed successfully");
            DorriBexClient.getInstance(appContext).unSubscribeEvents();

        }
    }
    String getDeviceToken() {
        return settings.getDeviceToken();
    }
    void subscribeUserLocations(String userId) {
        if (!ConnectivityChecker.isConnected(appContext)) {
            DorriBexLogger.logError(ErrorFactory.noNetwork());
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            DorriBexLogger.logError(ErrorFactory.invalidParameter());
            return;
        }

        // A fresh set is used only when the stored one is empty. Otherwise the stored set is
        // updated and saved back. Adding an id that is already present leaves the set unchanged,
        // and the messaging client is still connected.
        Set<String> userList = new HashSet<>();
        if (settings.getSubscribedUsers().size() != 0) {
            userList = settings.getSubscribedUsers();
        }
        userList.add(userId);
        settings.setSubscribedUsers(userList);
        DorriBexLogger.logInfo("Subscribed successfully");
        DorriBexClient.getInstance(appContext).connect();
    }
    /**
     * Needs no network. The user id and the location listener flag are checked, and then only the
     * stored flag changes.
     */
    void setLocationSubscription(boolean isSubscribed) {

        if (TextUtils.isEmpty(settings.getUserId())) {
            DorriBexLogger.logError(ErrorFactory.userNotFound());
            return;
        }

        if (!settings.getLocationListener()) {
            DorriBexLogger.logError(ErrorFactory.featureDisabled());
            return;
        }

        if (isSubscribed) {
            DorriBexLogger.logInfo("Subscribed successfully");
        } else {
            DorriBexLogger.logInfo("Unsubscribed successfully");
        }

        settings.setListenerSubscribed(isSubscribed);
    }
    /**
     * Any stored trip subscription is cleared, whether or not tripId matches it.
     */
    void unsubscribeFromTrip(String tripId) {
        if (TextUtils.isEmpty(tripId)) {
            DorriBexLogger.logError(ErrorFactory.invalidParameter());
            return;
        }
        if (TextUtils.isEmpty(settings.getSubscribedTripId())) {
            DorriBexLogger.logError(ErrorFactory.notSubscribed());
            return;
        }

        DorriBexLogger.logInfo("Unsubscribed successfully");
        settings.clearSubscribedTripId();
    }

    boolean isBatteryOptimizationEnabled() {
        return DeviceStatus.isBatteryOptimizationEnabled(appContext);
    }

    /**
     * An empty stored set is reported as invalidParameter. Otherwise the client is told to
     * unsubscribe before the id is removed, and removing an id not in the set leaves the set
     * unchanged.
     */
    void unsubscribeUserLocations(String userId) {
        if (!ConnectivityChecker.isConnected(appContext)) {
            DorriBexLogger.logError(ErrorFactory.noNetwork());
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            DorriBexLogger.logError(ErrorFactory.invalidParameter());
            return;
        }

        if (settings.getSubscribedUsers().size() != 0) {
            DorriBexClient.getInstance(appContext).unSubscribeUserLocations(userId);
            Set<String> userList = settings.getSubscribedUsers();
            userList.remove(userId);
            settings.setSubscribedUsers(userList);
            DorriBexLogger.logInfo("Unsubscribed successfully");
        } else {
            DorriBexLogger.logError(ErrorFactory.invalidParameter());
        }
    }

    /**
     * Reads the tracking flag from settings rather than asking the location manager.
     */
    boolean isTrackingActive() {
        return settings.isTracking();
    }
    /**
     * The mode is cleared and the stopped flag stored before the location manager stops, so
     * settings show tracking as off even if that stop throws. Only WrappedException is swallowed.
     */
    public void stopTracking() {
        try {
            DebugLogger.getInstance(appContext).log("Tracking stopped");
            settings.clearTrackingMode();
            DorriBexLogger.logInfo("Tracking stopped");
            settings.setTrackingStopped();
            trackingManager.stopTracking();
        } catch (WrappedException e) {
        }
    }
}
