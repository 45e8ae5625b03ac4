package com.dorribex.lib.api;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.callback.DorriBexActiveTripsCallback;
import com.dorribex.lib.callback.DorriBexCallback;
import com.dorribex.lib.callback.DorriBexCompletionCallback;
import com.dorribex.lib.callback.DorriBexCreateTripCallback;
import com.dorribex.lib.callback.DorriBexLogoutCallback;
import com.dorribex.lib.callback.DorriBexSyncTripCallback;
import com.dorribex.lib.callback.DorriBexTripCallback;
import com.dorribex.lib.callback.DorriBexTripDetailCallback;
import com.dorribex.lib.callback.DorriBexTripSummaryCallback;
import com.dorribex.lib.callback.DorriBexUserCallback;
import com.dorribex.lib.location.LocationManager2;
import com.dorribex.lib.device.DeviceInfo;
import com.dorribex.lib.models.ActivityFormatter;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.DorriBexTrip;
import com.dorribex.lib.models.TripRecord;
import com.dorribex.lib.models.TripStatusManager;
import com.dorribex.lib.models.UserProfile;
import com.dorribex.lib.models.createtrip.CreateTrip;
import com.dorribex.lib.models.gettrip.GetTrip;
import com.dorribex.lib.models.tripsummary.TripSummary;
import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.storage2.OfflineEventDb;
import com.dorribex.lib.storage2.OfflineTripDatabase;
import com.dorribex.lib.storage2.SubscriptionDao;
import com.dorribex.lib.utils.TimeUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * API client for the tracking backend
 *
 * This class provides methods for interacting with the backend, including:
 * <ul>
 *   <li>User registration and profile management</li>
 *   <li>Trip tracking (start, stop, pause, resume)</li>
 *   <li>Offline trip synchronization</li>
 *   <li>Location updates</li>
 *   <li>Campaign tracking</li>
 * </ul>
 *
 * @see DorriBexUserCallback
 * @see DorriBexTripCallback
 */
public final class DorriBexApiClient {

    /**
     * Always the application context, taken in the constructor, so the process-wide singleton does
     * not keep an Activity alive.
     */
    private Context context;

    /**
     * One client per process, created lazily by getInstance.
     */
    private static DorriBexApiClient instance;

    /**
     * Built on the first createService call and reused for every later request.
     */
    private Retrofit retrofit = null;

    private SessionStore sessionStore;

    /**
     * Private so that instances come only from getInstance.
     */
    private DorriBexApiClient(Context context) {
        this.context = context.getApplicationContext();
        sessionStore = SessionStore.getInstance(context);
    }

    /**
     * Request types sent to the backend
     */
    enum RequestType {
        /**
         * TOKEN is the only type whose 401 is reported through onError instead of starting a token
         * refresh. This keeps a failing token request from refreshing itself in a loop.
         */
        TOKEN,
        USER,
        LOGOUT,
        TRIP,
        TRIPS,
        SYNC_TRIP,
        /**
         * CAMPAIGN, LOGOUT and LOCATION_COUNT have no parser case in handleResponse, so their
         * success callbacks receive a null profile.
         */
        CAMPAIGN,
        LOCATION_COUNT
    }

    /**
     * Synchronized so two threads calling at once cannot create two clients. The context passed on
     * the first call is the one kept; later contexts are ignored.
     */
    public static synchronized DorriBexApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new DorriBexApiClient(context);
        }
        return instance;
    }

    /**
     * Enqueues the call and handles the API response based on status code
     *
     * <p>Handles the following status codes:
     * <ul>
     *   <li>200, 201: Successful response</li>
     *   <li>400: Error parsed from the response body</li>
     *   <li>401: Unauthorized (fetches new token, except for token requests)</li>
     *   <li>Others: Connection error</li>
     * </ul>
     *
     * @param requestType Type of request being made
     * @param call The API call
     * @param callback Callback to handle the response
     */
    private void handleResponse(final RequestType requestType, Call call, final DorriBexUserCallback callback) {
        // Retrofit delivers these results on its callback executor, which on Android defaults to
        // the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    switch (response.code()) {
                        case 200:
                        case 201:
                            // Stays null for request types that have no case below, and onSuccess
                            // then receives null.
                            UserProfile profile = null;
                            switch (requestType) {
                                case TOKEN:
                                    // ResponseBody.string() reads and closes the body, so each
                                    // response body can be consumed only once.
                                    profile = DorriBexResponseParser.parseToken(((ResponseBody) response.body()).string());
                                    break;
                                case USER:
                                    profile = DorriBexResponseParser.parseUserSettings(((ResponseBody) response.body()).string());
                                    break;
                                case TRIP:
                                case SYNC_TRIP:
                                    profile = DorriBexResponseParser.parseMessage(((ResponseBody) response.body()).string());
                                    break;
                                case TRIPS:
                                    profile = DorriBexResponseParser.parseActiveTrips(((ResponseBody) response.body()).string());
                                    break;
                            }
                            callback.onSuccess(profile);
                            break;
                        case 400:
                            // For a non-2xx response Retrofit leaves body() null, so the server's
                            // error is read from errorBody and passed to onError.
                            callback.onError(DorriBexResponseParser.parseError(response.errorBody().string()));
                            break;
                        case 401:
                            // A rejected token request ends here. Refreshing would only send the
                            // same token request again.
                            if (requestType.equals(RequestType.TOKEN)) {
                                callback.onError(DorriBexResponseParser.parseError(response.errorBody().string()));
                            } else {
                                // Fetch new token for 401 error
                                fetchToken(new DorriBexCompletionCallback() {
                                    @Override
                                    public void onComplete() {
                                        // onComplete tells the caller to rebuild and resend its
                                        // own request, which then reads the newly stored token.
                                        // handleResponse never resends anything itself.
                                        callback.onComplete();
                                    }

                                    @Override
                                    public void onFailure(DorriBexError error) {
                                        // A failed token refresh reaches the caller through
                                        // onFailure, not onError.
                                        callback.onFailure(error);
                                    }
                                });
                            }
                            break;
                        default:
                            // Any other status, such as 403, 404 or 5xx, is reported as a
                            // connection error without parsing the body.
                            callback.onFailure(ErrorFactory.connectionError());
                            break;
                    }
                } catch (Exception exception) {
                    // Catches read and parse failures and a missing error body. It also catches
                    // exceptions thrown from the caller's callbacks above, and reports all of them
                    // as responseError through onFailure.
                    callback.onFailure(ErrorFactory.responseError());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // No HTTP response arrived at all, for example a network failure, a timeout or a
                // canceled call.
                callback.onFailure(ErrorFactory.connectionError());
            }
        });
    }

    /**
     * Creates API client service
     *
     * @param baseURL URL of the API
     * @return API client service
     */
    private DorriBexApi createService(String baseURL) {

        // Timeout configuration
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS).build();

        // Only the first call builds Retrofit. Later calls reuse that instance and ignore both
        // their baseURL argument and the OkHttpClient built above.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(buildBaseUrl(baseURL))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(DorriBexApi.class);
    }

    /**
     * Builds the API base URL
     *
     * @param baseURL Base URL of the API
     * @return Formatted base URL
     */
    private String buildBaseUrl(String baseURL) {
        // Used when the stored base URL is null or empty; TextUtils.isEmpty covers both cases.
        String url = "https://api.tracking-backend.example";
        if (!TextUtils.isEmpty(baseURL)) {
            if (!URLUtil.isHttpsUrl(baseURL) && !URLUtil.isHttpUrl(baseURL))
                url = "https://" + baseURL;
            else
                url = baseURL;
        }
        return url;
    }

    /**
     * Sends the location count to the server
     *
     * <p>
     * Does nothing while an update is already running. The stored location count is cleared
     * after a successful upload.<br> Example to use
     * <code> DorriBexApiClient.getInstance(context).updateLocationCount()</code>
     * </p>
     */
    public void updateLocationCount() {
        // Any exception while building or enqueueing the request clears the flag, so later calls
        // are not blocked for good.
        try {
            // The flag in SessionStore lets only one upload run at a time. Every exit path below
            // clears it.
            if (!sessionStore.isCountUpdating()) {
                sessionStore.setCountUpdating(true);
                DorriBexApi service = createService(sessionStore.getBaseUrl());
                Call<ResponseBody> call = service.updateLocation(UserProfile.getUserAgent(), sessionStore.getAuthToken(), DorriBexRequestBuilder.buildLocationCountBody(sessionStore));
                handleResponse(RequestType.LOCATION_COUNT, call, new DorriBexUserCallback() {
                    @Override
                    public void onComplete() {
                        // The flag is cleared before the retry; otherwise the recursive call would
                        // still see it set and return without sending.
                        sessionStore.setCountUpdating(false);
                        updateLocationCount();
                    }

                    @Override
                    public void onError(DorriBexError error) {
                        sessionStore.setCountUpdating(false);
                    }

                    @Override
                    public void onSuccess(UserProfile profile) {
                        sessionStore.setCountUpdating(false);
                        // The stored count is cleared only after the server accepts it. On error
                        // or failure it is kept for the next attempt.
                        sessionStore.clearLocationCount();
                        DorriBexLogger.logInfo("Location count updated successfully");
                    }

                    @Override
                    public void onFailure(DorriBexError error) {
                        sessionStore.setCountUpdating(false);
                    }
                });
            }
        } catch (Exception exception) {
            sessionStore.setCountUpdating(false);
        }
    }

    /**
     * Handles actions involving trip management such as start, stop, pause, resume, force_stop
     *
     * <p>
     * If the trip is stored offline, the action, its event and the trip's distance and duration
     * are recorded locally. Otherwise the action is sent to the server and local trip tracking
     * is updated once the server accepts it.
     * <br>Example to use
     * <code> DorriBexApiClient.getInstance(context).updateTrip(action, tripId, description, location, callback)</code>
     * </p>
     *
     * @param action   Trip action: start, stop, pause, resume, or force_stop
     * @param tripId   ID of the trip being tracked
     * @param description Description sent with the trip action
     * @param location Current location of the trip
     * @param callback Callback to handle success or failure of the trip management action
     */
    public void updateTrip(
            final DorriBexTrackingMode.TripAction action,
            final String tripId,
            final String description,
            final Location location,
            final DorriBexTripCallback callback) {

        final OfflineEventDb offlineEventDb = OfflineEventDb.getInstance(context);
        final LocationManager2 locationManager = new LocationManager2(context);
        final SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(context);
        final OfflineTripDatabase tripDatabase = OfflineTripDatabase.getInstance(context);
        // Location id and timestamp are taken once, so the local records and the server request of
        // this call share the same values. A retry after a token refresh takes new ones.
        final String locationId = ActivityFormatter.generateLocationId();
        final String timestamp = TimeUtils.getCurrentTime();

        // Handle offline event
        if (tripDatabase.tripExists(tripId)) {
            // A trip known to the offline database is handled entirely on the device, and the
            // method returns below without contacting the server. The route point and the status
            // are written before the per-action work.
            try {
                tripDatabase.insertRoutePoint(tripId, locationId, location, ActivityFormatter.ActivityData.STOP, timestamp);
                tripDatabase.updateTripStatus(tripId, action, timestamp);

                TripRecord.handleTrackingMode(context, action, tripId, location, sessionStore);
                switch (action) {
                    case STOP:
                        offlineEventDb.insertEvent(
                                sessionStore.getUserId(),
                                tripId,
                                locationId,
                                "ended"
                        );
                        // STOP passes the timestamp to recordTripAction; PAUSE and RESUME pass null
                        // instead.
                        locationManager.recordTripAction(location, locationId, timestamp, action);
                        TripRecord record = subscriptionDao.getTripRecord(tripId);
                        // The trip's elapsed time and distance are read from the subscription
                        // record and stored on the offline trip.
                        tripDatabase.updateTripDistanceAndDuration(
                                tripId,
                                record.getElapsedTime(),
                                record.getDistance()
                        );
                        break;
                    case PAUSE:
                        offlineEventDb.insertEvent(
                                sessionStore.getUserId(),
                                tripId,
                                locationId,
                                "paused"
                        );
                        locationManager.recordTripAction(location, locationId, null, action);
                        TripRecord recordPause = subscriptionDao.getTripRecord(tripId);
                        tripDatabase.updateTripDistanceAndDuration(
                                tripId,
                                recordPause.getElapsedTime(),
                                recordPause.getDistance()
                        );

                        break;
                    case RESUME:
                        offlineEventDb.insertEvent(
                                sessionStore.getUserId(),
                                tripId,
                                locationId,
                                "resumed"
                        );
                        locationManager.recordTripAction(location, locationId, null, action);
                        TripRecord recordResume = subscriptionDao.getTripRecord(tripId);
                        tripDatabase.updateTripDistanceAndDuration(
                                tripId,
                                recordResume.getElapsedTime(),
                                recordResume.getDistance()
                        );
                        break;
                    case FORCE_STOP:
                        offlineEventDb.insertEvent(
                                sessionStore.getUserId(),
                                tripId,
                                locationId,
                                "ended"
                        );
                        // FORCE_STOP records the same things as STOP and then also calls
                        // stopTripTracking, which the STOP case does not call here.
                        locationManager.recordTripAction(location, locationId, timestamp, action);
                        record = subscriptionDao.getTripRecord(tripId);
                        tripDatabase.updateTripDistanceAndDuration(
                                tripId,
                                record.getElapsedTime(),
                                record.getDistance()
                        );
                        locationManager.stopTripTracking();
                        break;
                    case START:
                        offlineEventDb.insertEvent(
                                sessionStore.getUserId(),
                                tripId,
                                locationId,
                                "started"
                        );
                        locationManager.recordTripAction(location, locationId, timestamp, action);
                        // A started offline trip begins with zero duration and zero distance.
                        tripDatabase.updateTripDistanceAndDuration(
                                tripId,
                                0,
                                0.0
                        );
                        locationManager.startTripTracking();
                }
                // Success is reported only after every local write returned without throwing.
                callback.onSuccess("Success");
            } catch (Exception exception) {
                // Any exception from the local writes ends here with a message such as "Offline
                // Trip stop error ".
                callback.onFailure(ErrorFactory.messageError("Offline Trip " + action.toString().toLowerCase() + " error "));
            }
            return;
        }

        // STOP, FORCE_STOP and PAUSE are recorded locally before the request, so they stay
        // recorded even if the server rejects the action. START and RESUME are applied only after
        // the server accepts.
        switch (action) {
            case STOP:
            case FORCE_STOP:
                locationManager.recordTripAction(location, locationId, timestamp, action);
                break;
            case PAUSE:
                locationManager.recordTripAction(location, locationId, null, action);
                break;
        }

        try {
            // JSONException can come only from building the request body. It is reported as
            // unknownError.
            DorriBexApi service = createService(sessionStore.getBaseUrl());
            Call<ResponseBody> call = service.postTrips(UserProfile.getUserAgent(), sessionStore.getAuthToken(), DorriBexRequestBuilder.buildTripEventBody(action, sessionStore.getUserId(), tripId, locationId, description, timestamp));
            handleResponse(RequestType.TRIP, call, new DorriBexUserCallback() {
                @Override
                public void onSuccess(UserProfile profile) {
                    try {
                        // The tracking mode changes only once the server has accepted the action.
                        TripRecord.handleTrackingMode(context, action, tripId, location, sessionStore);
                        switch (action) {
                            case START:
                                locationManager.recordTripAction(location, locationId, timestamp, action);
                                locationManager.startTripTracking();
                                break;
                            case FORCE_STOP:
                                locationManager.stopTripTracking();
                                break;
                            case RESUME:
                                locationManager.recordTripAction(location, locationId, null, action);
                                break;
                        }
                        callback.onSuccess("Success");
                    } catch (Exception exception) {
                        callback.onFailure(ErrorFactory.messageError("Online Trip " + action.toString().toLowerCase() + " error "));
                    }
                }

                @Override
                public void onComplete() {
                    // After a token refresh the whole method runs again from the top. The
                    // pre-request step for STOP, FORCE_STOP and PAUSE runs a second time, and the
                    // retry uses a new location id and timestamp.
                    updateTrip(action, tripId, description, location, callback);
                }

                @Override
                public void onError(DorriBexError error) {
                    // A 400 error and a connection failure both reach the caller through
                    // onFailure.
                    callback.onFailure(error);
                }

                @Override
                public void onFailure(DorriBexError error) {
                    callback.onFailure(error);
                }
            });
        } catch (JSONException e) {
            callback.onFailure(ErrorFactory.unknownError());
        }
    }


    /**
     * Fetches the user's active trips.
     *
     * <p>This method performs a network request and processes the response to return the active
     * trips to the provided callback.</p>
     *
     * <br><br>
     * <p>
     * Usage example: <br>
     * <code> DorriBexApiClient.getInstance(context).getActiveTrips(callback)</code></p>
     *
     * @param callback Callback used to notify the success or failure of fetching active trips.
     */
    public void getActiveTrips(final DorriBexActiveTripsCallback callback) {
        // There is no try here, so an exception thrown while building the call reaches the caller
        // directly.
        DorriBexApi service = createService(sessionStore.getBaseUrl());
        Call<ResponseBody> call = service.fetchByUrl(
                UserProfile.getUserAgent(),
                sessionStore.getAuthToken(),
                DorriBexRequestBuilder.activeTripUrl(sessionStore.getUserId())
        );

        handleResponse(RequestType.TRIPS, call, new DorriBexUserCallback() {
            @Override
            public void onComplete() {
                // The retry after a token refresh builds a new call carrying the new token.
                getActiveTrips(callback);
            }

            @Override
            public void onError(DorriBexError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(UserProfile profile) {
                // For TRIPS requests the profile comes from parseActiveTrips, and only its trips
                // are handed on.
                callback.onSuccess(new DorriBexTrip(profile.getTrips()));
            }

            @Override
            public void onFailure(DorriBexError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Retrieves user details from the server, sending the device information, and saves them locally.
     *
     * <p>
     * Usage example: <br>
     * <code> DorriBexApiClient.getInstance(context).fetchUserSettings(callback)</code></p>
     *
     * @param callback Callback used to notify the success or failure of fetching user details.
     */

    public void fetchUserSettings(final DorriBexCallback callback) {
        DorriBexApi service = createService(sessionStore.getBaseUrl());
        // Every user fetch also sends the device token, the user id and the device brand, model
        // and SDK details.
        Call<ResponseBody> call = service.fetchUser(
                UserProfile.getUserAgent(),
                sessionStore.getAuthToken(),
                sessionStore.getDeviceToken(),
                sessionStore.getUserId(),
                DeviceInfo.getBrand(),
                DeviceInfo.getModel(),
                DeviceInfo.getSdkInt(),
                DeviceInfo.getSdkVersion()
        );

        handleResponse(RequestType.USER, call, new DorriBexUserCallback() {
            @Override
            public void onComplete() {
                // A Retrofit Call can be enqueued only once, so the retry goes through the public
                // method and builds a new request with the refreshed token.
                fetchUserSettings(callback);
            }

            @Override
            public void onError(DorriBexError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                // Save user profile
                UserProfile.saveProfile(sessionStore, userProfile);
                // Return profile to the caller
                UserProfile.notifyUserCallback(userProfile, callback);
            }

            @Override
            public void onFailure(DorriBexError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Logs out the existing user.
     *
     * <p>
     * After the server accepts the logout, the local logout is performed.
     * <br><br>
     * Usage example: <br>
     * <code> DorriBexApiClient.getInstance(context).logout(callback)</code></p>
     *
     * @param callback Callback to notify the success or failure of the logout process.
     */
    public void logout(final DorriBexLogoutCallback callback) {
        try {
            DorriBexApi service = createService(sessionStore.getBaseUrl());
            Call<ResponseBody> call = service.logoutUser(
                    UserProfile.getUserAgent(),
                    sessionStore.getAuthToken(),
                    DorriBexRequestBuilder.buildUserIdBody(sessionStore.getUserId())
            );
            // LOGOUT has no parser, so onSuccess receives a null profile, which is not used.
            handleResponse(RequestType.LOGOUT, call, new DorriBexUserCallback() {
                @Override
                public void onComplete() {
                    logout(callback);
                }

                @Override
                public void onError(DorriBexError error) {
                    callback.onFailure(error);
                }

                @Override
                public void onSuccess(UserProfile profile) {
                    // The local logout runs only after the server accepts. On error or failure the
                    // local session is kept.
                    UserProfile.logout(context, sessionStore);
                    callback.onSuccess("Success");
                }

                @Override
                public void onFailure(DorriBexError error) {
                    callback.onFailure(error);
                }
            });
        } catch (JSONException e) {
            callback.onFailure(ErrorFactory.unknownError());
        }
    }

    /**
     * Fetches the authentication token for the SDK.
     *
     * <p>This method retrieves an authentication token from the server which is required for
     * authorizing requests made by the SDK. If successful, the token is saved in the session store.</p>
     * <p>Example usage:<br>
     * <code>DorriBexApiClient.getInstance(context).fetchToken(callback);</code></p>
     *
     * @param callback Callback used to notify the completion or failure of the token fetching process.
     */
    public void fetchToken(final DorriBexCompletionCallback callback) {
        try {
            DorriBexApi service = createService(sessionStore.getBaseUrl());
            // This is the only request sent without the stored auth token. It sends the publish
            // key and the app's package name instead.
            Call<ResponseBody> call = service.requestSdkToken(
                    UserProfile.getUserAgent(),
                    DorriBexRequestBuilder.buildPublishKeyBody(sessionStore.getPublishKey(), context.getPackageName())
            );
            // handleResponse reports a 401 on this request through onError and never starts a
            // nested refresh.
            handleResponse(RequestType.TOKEN, call, new DorriBexUserCallback() {
                @Override
                public void onComplete() {
                    callback.onFailure(ErrorFactory.tokenError());
                }

                @Override
                public void onError(DorriBexError error) {
                    callback.onFailure(error);
                }

                @Override
                public void onSuccess(UserProfile profile) {
                    // Save token
                    sessionStore.setAuthToken(profile.getSdkToken());
                    // Callback
                    callback.onComplete();
                }

                @Override
                public void onFailure(DorriBexError error) {
                    callback.onFailure(error);
                }
            });
        } catch (JSONException e) {
            callback.onFailure(ErrorFactory.unknownError());
        }
    }

    /**
     * Synchronizes all unsynced ended trips stored offline with the server.
     *
     * <p>
     * Does nothing while another sync is running. Each synced trip is removed from the
     * local databases.
     * <br><br>
     * Usage example: <br>
     * <code> DorriBexApiClient.getInstance(context).syncTrips(tripDb)</code></p>
     *
     * @param tripDb Instance of the offline trip database used to retrieve unsynced trips.
     */
    public void syncTrips(final OfflineTripDatabase tripDb) {
        try {
            // This flag is shared with syncTrip, so only one sync of either kind starts at a time.
            if (!sessionStore.isTripSyncing()) {
                final OfflineEventDb eventDb = OfflineEventDb.getInstance(context);
                final List<TripStatusManager> tripRequests = tripDb.getUnsyncedEndedTrips();
                // With an empty list the flag is never set and nothing is sent.
                if (tripRequests.size() > 0) {
                    sessionStore.setTripSyncing(true);
                    // All trips are sent without waiting for earlier responses. Each trip is
                    // marked SYNC_IN_PROCESS just before its request.
                    for (int index = 0; index < tripRequests.size(); index++) {
                        final TripStatusManager trip = tripRequests.get(index);
                        tripDb.updateSyncStatus(trip.getTripId(), OfflineTripDatabase.SyncStatus.SYNC_IN_PROCESS.getValue());
                        DorriBexApi service = createService(sessionStore.getBaseUrl());
                        Call<ResponseBody> call = service.syncTrip(
                                UserProfile.getUserAgent(),
                                sessionStore.getAuthToken(),
                                DorriBexRequestBuilder.buildTripSyncBody(trip, eventDb)
                        );
                        // Every response clears the shared flag. It therefore drops as soon as the
                        // first of these requests finishes, while others may still be in flight.
                        handleResponse(RequestType.SYNC_TRIP, call, new DorriBexUserCallback() {
                            @Override
                            public void onComplete() {
                                sessionStore.setTripSyncing(false);
                                // A token refresh restarts the whole sync and re-reads the
                                // unsynced trips, instead of resending only this trip.
                                syncTrips(tripDb);
                            }

                            @Override
                            public void onError(DorriBexError error) {
                                // The trip stays in the database with its SYNC_IN_PROCESS status;
                                // only the flag is cleared.
                                sessionStore.setTripSyncing(false);
                                DorriBexLogger.logError(error);
                            }

                            @Override
                            public void onSuccess(UserProfile profile) {
                                // Clear sync status and related events and locations
                                sessionStore.setTripSyncing(false);
                                SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(context);
                                // The trip, its events and its subscription record are removed
                                // only after the server accepts the sync.
                                tripDb.deleteTrip(trip.getTripId());
                                eventDb.clearTripEvents(trip.getTripId());
                                subscriptionDao.removeTrip(trip.getTripId());
                                DorriBexLogger.logInfo("TripId " + trip.getTripId() + " synced successfully");
                            }

                            @Override
                            public void onFailure(DorriBexError error) {
                                sessionStore.setTripSyncing(false);
                                DorriBexLogger.logError(error);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while building or enqueueing clears the flag, even if some requests
            // were already sent.
            sessionStore.setTripSyncing(false);
            DorriBexLogger.logError(ErrorFactory.unknownError());
        }
    }

    /**
     * Sends campaign-related data to the server.
     *
     * <p>This method sends the provided campaign token to the server and logs the result.</p>
     *
     * <br><br>
     * <p>
     * Example usage: <br>
     * <code> DorriBexApiClient.getInstance(context).sendCampaign(campaignToken)</code></p>
     *
     * @param campaignToken A token that identifies the campaign.
     */
    public void sendCampaign(final String campaignToken) {
        // No callback is taken; the outcome is only logged.
        DorriBexApi service = createService(sessionStore.getBaseUrl());
        Call<ResponseBody> call = service.fetchCampaignCtr(
                UserProfile.getUserAgent(),
                sessionStore.getAuthToken(),
                campaignToken
        );
        handleResponse(RequestType.CAMPAIGN, call, new DorriBexUserCallback() {
            @Override
            public void onComplete() {
                // The retry after a token refresh sends the same campaign token again.
                sendCampaign(campaignToken);
            }

            @Override
            public void onError(DorriBexError error) {
                DorriBexLogger.logError(error);
            }

            @Override
            public void onSuccess(UserProfile profile) {
                DorriBexLogger.logInfo("Success");
            }

            @Override
            public void onFailure(DorriBexError error) {
                DorriBexLogger.logError(error);
            }
        });
    }

    /**
     * Registers the user with a custom ID.
     *
     * <p>This method sends a registration request with the given custom ID, saves the returned
     * user profile and passes it to the callback.</p>
     *
     * <br><br>
     * <p>
     * Example usage: <br>
     * <code> DorriBexApiClient.getInstance(context).registerUser(customId, callback)</code></p>
     *
     * @param customId The custom user ID used for user identification.
     * @param callback DorriBexCallback used to notify the success or failure of the registration.
     */
    public void registerUser(final String customId, final DorriBexCallback callback) {
        try {
            DorriBexApi service = createService(sessionStore.getBaseUrl());
            // The body is built from the session store together with customId.
            Call<ResponseBody> call = service.registerUser(
                    UserProfile.getUserAgent(),
                    sessionStore.getAuthToken(),
                    DorriBexRequestBuilder.buildDeviceRegisterBody(sessionStore, customId)
            );
            handleResponse(RequestType.USER, call, new DorriBexUserCallback() {
                @Override
                public void onError(DorriBexError error) {
                    callback.onFailure(error);
                }

                @Override
                public void onComplete() {
                    // The retry repeats the registration with the same customId and callback.
                    registerUser(customId, callback);
                }

                @Override
                public void onSuccess(UserProfile userProfile) {
                    // Save user profile
                    UserProfile.restoreProfile(sessionStore, userProfile);
                    // Return profile to the caller
                    UserProfile.notifyUserCallback(userProfile, callback);
                }

                @Override
                public void onFailure(DorriBexError error) {
                    callback.onFailure(error);
                }
            });
        } catch (JSONException e) {
            callback.onFailure(ErrorFactory.unknownError());
        }
    }

    /**
     * Fetches details of a trip with the specified trip ID.
     *
     * <p>This method retrieves detailed information about a specific trip, using its unique ID.
     * The trip details will be returned through the provided callback.</p>
     *
     * <br><br>
     * <p>
     * Example usage: <br>
     * <code> DorriBexApiClient.getInstance(context).getTripDetail(tripId, callback)</code>
     * <br>The method fetches trip details from the server and invokes the provided callback to notify of success or failure.</p>
     *
     * @param tripId   The unique ID of the trip for which details are being fetched.
     * @param callback DorriBexTripDetailCallback used to notify the success or failure of
     *                 fetching trip details. The result will be passed back to the callback.
     */
    public void getTripDetail(final String tripId, final DorriBexTripDetailCallback callback) {
        DorriBexApi service = createService(sessionStore.getBaseUrl());
        // This is a typed call that Gson converts into GetTrip, so it is handled by
        // TripDetailCallback instead of handleResponse.
        Call<GetTrip> call = service.fetchTrip(
                UserProfile.getUserAgent(),
                sessionStore.getAuthToken(),
                DorriBexRequestBuilder.tripGetUrl(tripId)
        );
        // TripDetailCallback keeps tripId and callback so that a 401 can refresh the token and
        // call getTripDetail again.
        call.enqueue(new TripDetailCallback(this, callback, tripId));
    }

    /**
     * Fetches a summary of a trip using its unique trip ID.
     *
     * <p>This method retrieves a summary of a trip using the provided trip ID.
     * After fetching the trip summary, it passes the result to the provided callback.</p>
     *
     * <br><br>
     * <p>
     * Example usage: <br>
     * <code> DorriBexApiClient.getInstance(context).getTripSummary(tripId, callback)</code>
     * <br>The method fetches trip summary data from the server and invokes the callback with the retrieved summary.</p>
     *
     * @param tripId   The unique identifier of the trip for which the summary is being fetched.
     * @param callback DorriBexTripSummaryCallback used to notify the success or failure of
     *                 fetching trip summary. The result will be passed back to the callback.
     */
    public void getTripSummary(final String tripId, final DorriBexTripSummaryCallback callback) {
        DorriBexApi service = createService(sessionStore.getBaseUrl());
        Call<TripSummary> call = service.fetchTripSummary(
                UserProfile.getUserAgent(),
                sessionStore.getAuthToken(),
                DorriBexRequestBuilder.tripSummaryUrl(tripId)
        );
        // TripSummaryCallback keeps tripId and callback so that a 401 can refresh the token and
        // call getTripSummary again.
        call.enqueue(new TripSummaryCallback(this, callback, tripId));
    }

    /**
     * Synchronizes the trip with the given trip ID to the server.
     *
     * <p>This method syncs the trip data from the local database to the remote server using
     * the provided trip ID. It does nothing while another sync is running. The result is
     * returned via the provided callback.</p>
     *
     * <br><br>
     * <p>
     * Usage example: <br>
     * <code>DorriBexApiClient.getInstance(context).syncTrip(tripId, tripDb, callback)</code>
     * <br>The method fetches the trip from the local storage, processes it, and synchronizes with the server.
     * The callback will receive the result, either success or failure.</p>
     *
     * @param tripId   The unique ID of the trip to be synchronized. This ID is used to
     *                 retrieve the specific trip details from the local database.
     * @param tripDb   The instance of the offline trip database.
     * @param callback DorriBexSyncTripCallback used to notify the success or failure of
     *                 the trip synchronization process. The result will be passed back to the callback.
     */
    public void syncTrip(
            final String tripId,
            final OfflineTripDatabase tripDb,
            final DorriBexSyncTripCallback callback) {
        // Any exception from here on clears the flag and reports unknownError to the callback.
        try {
            // While any sync is running, whether from this method or syncTrips, nothing is sent
            // and the callback is never called.
            if (!sessionStore.isTripSyncing()) {
                sessionStore.setTripSyncing(true);
                final OfflineEventDb eventDb = OfflineEventDb.getInstance(context);
                final TripStatusManager trip = tripDb.getUnsyncedTrip(tripId);
                // The trip is marked before sending, and this status is not reset on error or
                // failure.
                tripDb.updateSyncStatus(trip.getTripId(), OfflineTripDatabase.SyncStatus.SYNC_IN_PROCESS.getValue());
                DorriBexApi service = createService(sessionStore.getBaseUrl());
                Call<ResponseBody> call = service.syncTrip(
                        UserProfile.getUserAgent(),
                        sessionStore.getAuthToken(),
                        DorriBexRequestBuilder.buildTripSyncBody(trip, eventDb)
                );
                handleResponse(RequestType.SYNC_TRIP, call, new DorriBexUserCallback() {
                    @Override
                    public void onComplete() {
                        sessionStore.setTripSyncing(false);
                        // The flag is cleared first; otherwise the retry would find it set and
                        // return without calling the callback.
                        syncTrip(tripId, tripDb, callback);
                    }

                    @Override
                    public void onError(DorriBexError error) {
                        sessionStore.setTripSyncing(false);
                        callback.onFailure(error);
                    }

                    @Override
                    public void onSuccess(UserProfile profile) {
                        // Clear sync status and related events and locations
                        sessionStore.setTripSyncing(false);
                        SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(context);
                        // The trip, its events and its subscription record are removed only after
                        // the server accepts the sync.
                        tripDb.deleteTrip(trip.getTripId());
                        eventDb.clearTripEvents(trip.getTripId());
                        subscriptionDao.removeTrip(trip.getTripId());
                        callback.onSuccess(profile.getMessage());
                    }

                    @Override
                    public void onFailure(DorriBexError error) {
                        sessionStore.setTripSyncing(false);
                        callback.onFailure(error);
                    }
                });
            }
        } catch (Exception e) {
            sessionStore.setTripSyncing(false);
            callback.onFailure(ErrorFactory.unknownError());
        }
    }

    /**
     * Creates a trip based on the provided origin and destination locations.
     *
     * <p>This method creates a trip request by providing the origin and destination coordinates.
     * After sending the request to the server, it returns the trip details via the provided callback.</p>
     *
     * <br><br>
     * <p>
     * Example usage: <br>
     * <code> DorriBexApiClient.getInstance(context).createTrip(origins, destinations, callback)</code>
     * <br>The method sends the trip creation request to the server and invokes the callback with the trip details or an error.</p>
     *
     * @param originCoords      The coordinates of the origin location.
     * @param destinationCoords The coordinates of the destination location.
     * @param callback          DorriBexCreateTripCallback used to notify the success or failure of
     *                          the trip creation process. The result will be passed back to the callback.
     */
    public void createTrip(
            final List<List<Double>> originCoords,
            final List<List<Double>> destinationCoords,
            final DorriBexCreateTripCallback callback) {

        DorriBexApi service = createService(sessionStore.getBaseUrl());
        Call<CreateTrip> call = service.createTrip(
                UserProfile.getUserAgent(),
                sessionStore.getAuthToken(),
                DorriBexRequestBuilder.buildDistanceMatrixParams(
                        sessionStore.getUserId(),
                        originCoords,
                        destinationCoords)
        );
        // CreateTripCallback keeps both coordinate lists so the retry after a token refresh sends
        // the same request.
        call.enqueue(new CreateTripCallback(this, callback, originCoords, destinationCoords));
    }

    /**
     * Sends the user's listener and event settings to the server.
     *
     * <p>The returned user profile is saved and passed to the callback.</p>
     *
     * <br><br>
     * <p>
     * Example usage: <br>
     * <code> DorriBexApiClient.getInstance(context).updateUserSettings(true, false, callback)</code></p>
     *
     * @param listenerEnabled Whether the location listener is enabled.
     * @param eventsEnabled   Whether events are enabled.
     * @param callback        DorriBexCallback to notify the success or failure of the update.
     *                        The result will be passed back to the callback.
     */
    public void updateUserSettings(
            final boolean listenerEnabled,
            final boolean eventsEnabled,
            final DorriBexCallback callback) {
        try {
            DorriBexApi service = createService(sessionStore.getBaseUrl());
            // updateEventSettings, syncUser and updateUserProfile use the same updateUser
            // endpoint; only the body differs.
            Call<ResponseBody> call = service.updateUser(
                    UserProfile.getUserAgent(),
                    sessionStore.getAuthToken(),
                    DorriBexRequestBuilder.buildListenerSettingsBody(
                            sessionStore.getUserId(),
                            listenerEnabled,
                            eventsEnabled)
            );
            handleResponse(RequestType.USER, call, new DorriBexUserCallback() {
                @Override
                public void onError(DorriBexError error) {
                    callback.onFailure(error);
                }

                @Override
                public void onComplete() {
                    // The retry resends the same two flags with the refreshed token.
                    updateUserSettings(listenerEnabled, eventsEnabled, callback);
                }

                @Override
                public void onSuccess(UserProfile userProfile) {
                    // Save user profile
                    UserProfile.saveProfile(sessionStore, userProfile);
                    // Return profile to the caller
                    UserProfile.notifyUserCallback(userProfile, callback);
                }

                @Override
                public void onFailure(DorriBexError error) {
                    callback.onFailure(error);
                }
            });
        } catch (JSONException e) {
            callback.onFailure(ErrorFactory.unknownError());
        }
    }

    /**
     * Sends the user's event flags to the server.
     *
     * <p>The returned user profile is saved and passed to the callback.</p>
     *
     * <br><br>
     * <p>
     * Example usage: <br>
     * <code> DorriBexApiClient.getInstance(context).updateEventSettings(geofenceEvents, tripsEvents, locationEvents, nearbyEvents, callback)</code></p>
     *
     * @param geofenceEvents Whether geofence events are enabled (true) or disabled (false).
     * @param tripsEvents Whether trip events are enabled (true) or disabled (false).
     * @param locationEvents Whether location events are enabled (true) or disabled (false).
     * @param nearbyEvents Whether nearby events are enabled (true) or disabled (false).
     * @param callback DorriBexCallback to notify the success or failure of the update.
     *                 The result will be passed back to the callback.
     */
    public void updateEventSettings(
            final boolean geofenceEvents,
            final boolean tripsEvents,
            final boolean locationEvents,
            final boolean nearbyEvents,
            final DorriBexCallback callback) {
        try {
            DorriBexApi service = createService(sessionStore.getBaseUrl());
            Call<ResponseBody> call = service.updateUser(
                    UserProfile.getUserAgent(),
                    sessionStore.getAuthToken(),
                    DorriBexRequestBuilder.buildEventSettingsBody(
                            sessionStore.getUserId(),
                            geofenceEvents,
                            tripsEvents,
                            locationEvents,
                            nearbyEvents)
            );
            handleResponse(RequestType.USER, call, new DorriBexUserCallback() {
                @Override
                public void onError(DorriBexError error) {
                    callback.onFailure(error);
                }

                @Override
                public void onComplete() {
                    // The retry resends the same four flags with the refreshed token.
                    updateEventSettings(
                            geofenceEvents,
                            tripsEvents,
                            locationEvents,
                            nearbyEvents,
                            callback);
                }

                @Override
                public void onSuccess(UserProfile userProfile) {
                    // Save user profile
                    UserProfile.saveProfile(sessionStore, userProfile);
                    // Return profile to the caller
                    UserProfile.notifyUserCallback(userProfile, callback);
                }

                @Override
                public void onFailure(DorriBexError error) {
                    callback.onFailure(error);
                }
            });
        } catch (JSONException e) {
            callback.onFailure(ErrorFactory.unknownError());
        }
    }

    /**
     * Synchronizes user-related information between the local SDK instance and the server.
     *
     * <p>This method sends the user's current device information to the server for synchronization.
     * It handles the response and logs any success or failure based on the server's feedback.</p>
     *
     * <br><br>
     * <p>
     * Example usage: <br>
     * <code> DorriBexApiClient.getInstance(context).syncUser()</code></p>
     *
     */
    public void syncUser() {
        try {
            DorriBexApi service = createService(sessionStore.getBaseUrl());
            // The result is only logged and the returned profile is not saved.
            Call<ResponseBody> call = service.updateUser(
                    UserProfile.getUserAgent(),
                    sessionStore.getAuthToken(),
                    DorriBexRequestBuilder.buildDeviceInfoBody(sessionStore)
            );
            handleResponse(RequestType.USER, call, new DorriBexUserCallback() {
                @Override
                public void onComplete() {
                    syncUser();
                }

                @Override
                public void onError(DorriBexError error) {
                    DorriBexLogger.logError(error);
                }

                @Override
                public void onSuccess(UserProfile profile) {
                    DorriBexLogger.logInfo("Success");
                }

                @Override
                public void onFailure(DorriBexError error) {
                    DorriBexLogger.logError(error);
                }
            });
        } catch (JSONException e) {
            DorriBexLogger.logError(ErrorFactory.unknownError());
        }
    }

    /**
     * Updates the user's profile description on the server.
     *
     * <p>This method sends the user's profile description update to the server,
     * saves the returned profile and logs success or failure.</p>
     *
     * <br><br>
     * <p>
     * Example usage: <br>
     * <code> DorriBexApiClient.getInstance(context).updateUserProfile(description)</code></p>
     *
     * @param description The new description to be set for the user's profile.
     */
    public void updateUserProfile(final String description) {
        try {
            DorriBexApi service = createService(sessionStore.getBaseUrl());
            Call<ResponseBody> call = service.updateUser(
                    UserProfile.getUserAgent(),
                    sessionStore.getAuthToken(),
                    DorriBexRequestBuilder.buildDescriptionBody(sessionStore, description)
            );
            handleResponse(RequestType.USER, call, new DorriBexUserCallback() {
                @Override
                public void onComplete() {
                    updateUserProfile(description);
                }

                @Override
                public void onError(DorriBexError error) {
                    DorriBexLogger.logError(error);
                }

                @Override
                public void onSuccess(UserProfile profile) {
                    // Unlike syncUser, the returned profile is saved here.
                    UserProfile.saveProfile(sessionStore, profile);
                    DorriBexLogger.logInfo("Success");
                }

                @Override
                public void onFailure(DorriBexError error) {
                    DorriBexLogger.logError(error);
                }
            });
        } catch (JSONException e) {
            DorriBexLogger.logError(ErrorFactory.unknownError());
        }
    }

    /**
     * Retrieves user information from the server with or without a custom ID.
     *
     * <p>This method checks if a custom user ID exists in the local storage.
     * If it does, the custom user ID is included in the request, otherwise a regular request is made.
     * The response is handled with the provided callback.</p>
     *
     * <br><br>
     * <p>
     * Example usage: <br>
     * <code> DorriBexApiClient.getInstance(context).fetchUser(userId, callback)</code></p>
     *
     * @param userId   The user ID to fetch the information for.
     * @param callback DorriBexCallback used to notify the success or failure of the user fetch.
     *                 The result will be passed back to the callback.
     */
    public void fetchUser(final String userId, final DorriBexCallback callback) {
        Call<ResponseBody> call;
        // With a stored custom user ID the request also carries it. A null or empty custom ID uses
        // the plain fetch.
        if (TextUtils.isEmpty(sessionStore.getCustomUserId())) {
            DorriBexApi service = createService(sessionStore.getBaseUrl());
            call = service.fetchUser(
                    UserProfile.getUserAgent(),
                    sessionStore.getAuthToken(),
                    sessionStore.getDeviceToken(),
                    userId,
                    DeviceInfo.getBrand(),
                    DeviceInfo.getModel(),
                    DeviceInfo.getSdkInt(),
                    DeviceInfo.getSdkVersion()
            );
        } else {
            DorriBexApi service = createService(sessionStore.getBaseUrl());
            call = service.fetchUserWithToken(
                    UserProfile.getUserAgent(),
                    sessionStore.getAuthToken(),
                    sessionStore.getDeviceToken(),
                    sessionStore.getCustomUserId(),
                    userId,
                    DeviceInfo.getBrand(),
                    DeviceInfo.getModel(),
                    DeviceInfo.getSdkInt(),
                    DeviceInfo.getSdkVersion()
            );
        }
        handleResponse(RequestType.USER, call, new DorriBexUserCallback() {
            @Override
            public void onError(DorriBexError error) {
                callback.onFailure(error);
            }

            @Override
            public void onComplete() {
                // The retry keeps the userId argument but re-reads the custom user ID from the
                // session store.
                fetchUser(userId, callback);
            }

            @Override
            public void onSuccess(UserProfile profile) {
                // Save user profile
                UserProfile.restoreProfile(sessionStore, profile);
                // Return profile to the caller
                UserProfile.notifyUserCallback(profile, callback);
            }

            @Override
            public void onFailure(DorriBexError error) {
                callback.onFailure(error);
            }
        });
    }
}
