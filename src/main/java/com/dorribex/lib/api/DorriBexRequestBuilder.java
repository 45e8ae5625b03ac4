/*
 * Turns session state, device readings and caller arguments into request pieces for DorriBexApi.
 * These pieces are relative paths for its @Url methods, JSON bodies wrapped as OkHttp RequestBody,
 * plain JSONObjects for location reports, and a HashMap for a body serialized by the converter.
 * Every method is static and builds a new object on each call. Many bodies read SessionStore,
 * DeviceInfo, DeviceStatus or TimeUtils at build time, so a body reflects the values held at that
 * moment rather than when it is sent. A JSONException from any put goes straight to the caller.
 */
package com.dorribex.lib.api;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.device.DeviceInfo;
import com.dorribex.lib.models.ActivityFormatter;
import com.dorribex.lib.models.TripStatusManager;
import com.dorribex.lib.models.ActivityFormatter.ActivityData;
import com.dorribex.lib.models.gettrip.Events;
import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.storage2.OfflineEventDb;
import com.dorribex.lib.util.DeviceStatus;
import com.dorribex.lib.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds paths and JSON bodies for DorriBexApi; RequestBody results are sent as application/json.
 */
public abstract class DorriBexRequestBuilder {

    /**
     * Paths start with a slash, so Retrofit resolves them from the host root of its base URL. For
     * example, tripId "t1" gives /v3/trips/v2/get/t1/.
     */
    static String tripGetUrl(String tripId) {
        return "/v3/trips/v2/get/" + tripId + "/";
    }

    static String tripSummaryUrl(String tripId) {
        return "/v3/trips/v2/summary/" + tripId + "/";
    }

    /**
     * Keyed by user id rather than trip id; for example, userId "u1" gives
     * /v3/trips/active/v2/u1/.
     */
    static String activeTripUrl(String userId) {
        return "/v3/trips/active/v2/" + userId + "/";
    }

    /**
     * Returns a JSONObject rather than a RequestBody, so wrapping it for sending is left to the
     * caller. Fields come from the Location fix, the arguments, the flags and battery readings
     * held in SessionStore, and DeviceStatus or DeviceInfo probes taken at call time. location
     * must be non-null because its getters are called directly.
     */
    public static JSONObject buildLocationPayload(Context context, SessionStore sessionStore,
                                          String locationId,
                                          ActivityData activityData,
                                          Location location,
                                          String appContext,
                                          boolean isOnline,
                                          String recordedAt,
                                          String trackingType) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("location_id", locationId);
        body.put("user_id", sessionStore.getUserId());
        body.put("app_id", sessionStore.getAppId());
        // JSONObject.put rejects NaN and infinite doubles with a JSONException, which is one way
        // this method can throw.
        body.put("latitude", location.getLatitude());
        body.put("longitude", location.getLongitude());
        body.put("altitude", location.getAltitude());
        body.put("speed", location.getSpeed());
        // getVerticalAccuracyMeters is called only when DeviceStatus allows it. Otherwise the key
        // is still sent with the value 0, so vertical_accuracy is present in every payload.
        if (DeviceStatus.supportsVerticalAccuracy()) {
            body.put("vertical_accuracy", location.getVerticalAccuracyMeters());
        } else {
            body.put("vertical_accuracy", 0);
        }
        body.put("horizontal_accuracy", location.getAccuracy());
        body.put("course", location.getBearing());
        // network_status comes from the caller, while gps_status and location_permission are fixed
        // at true here; buildOfflineLocationPayload sends gps_status as false.
        body.put("network_status", isOnline);
        body.put("gps_status", true);
        body.put("battery_status", sessionStore.getBatteryStatus());
        body.put("airplane_mode", DeviceStatus.isAirplaneModeOn(context));
        body.put("battery_saver", DeviceStatus.isBatterySaverOn(context));
        body.put("battery_remaining", sessionStore.getBatteryRemaining());
        // A null recordedAt makes the report use the current time at build time. A non-null value,
        // for example the time of an earlier fix, is sent unchanged.
        body.put("recorded_at", recordedAt == null ? TimeUtils.getCurrentTime() : recordedAt);
        body.put("tz_offset", TimeUtils.getTimezoneOffset());
        body.put("app_context", appContext);
        body.put("location_permission", true);
        body.put("activity", ActivityFormatter.format(activityData));
        body.put("tracking_mode", trackingType);
        body.put("device_model", DeviceInfo.getModel());
        body.put("device_manufacturer", DeviceInfo.getBrand());
        body.put("os_version", DeviceInfo.getOsVersion());
        // These six event and listener flags echo whatever SessionStore currently holds. They use
        // the same keys that buildEventSettingsBody and buildListenerSettingsBody send.
        body.put("geofence_events", sessionStore.getGeofenceEvents());
        body.put("trips_events", sessionStore.getTripsEvents());
        body.put("location_events", sessionStore.getLocationEvents());
        body.put("nearby_events", sessionStore.getNearbyEvents());
        body.put("location_listener", sessionStore.getLocationListener());
        body.put("event_listener", sessionStore.getEventListener());
        body.put("allow_mocked", DeviceStatus.isMockAllowed(context, location));
        return body;

    }

    /**
     * A reduced report that takes no Location, so it carries no coordinates, accuracy, activity,
     * tracking mode or event flags. gps_status is false, recorded_at is always the current time,
     * and app_context is read from SessionStore instead of being passed in.
     */
    public static JSONObject buildOfflineLocationPayload(Context context, SessionStore sessionStore,
                                                  String locationId,
                                                  boolean isOnline) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("location_id", locationId);
        body.put("user_id", sessionStore.getUserId());
        body.put("app_id", sessionStore.getAppId());
        body.put("network_status", isOnline);
        body.put("gps_status", false);
        body.put("battery_status", sessionStore.getBatteryStatus());
        body.put("airplane_mode", DeviceStatus.isAirplaneModeOn(context));
        body.put("battery_saver", DeviceStatus.isBatterySaverOn(context));
        body.put("battery_remaining", sessionStore.getBatteryRemaining());
        body.put("recorded_at", TimeUtils.getCurrentTime());
        body.put("tz_offset", TimeUtils.getTimezoneOffset());
        body.put("app_context", sessionStore.getAppContext());
        body.put("location_permission", true);
        body.put("device_model", DeviceInfo.getModel());
        body.put("device_manufacturer", DeviceInfo.getBrand());
        body.put("os_version", DeviceInfo.getOsVersion());
        return body;
    }

    /**
     * timestamp is the start time for START and the end time for STOP or FORCE_STOP; PAUSE and
     * RESUME ignore it.
     */
    static RequestBody buildTripEventBody(DorriBexTrackingMode.TripAction action,
                                          String userId, String tripId, String locationId, String description, String timestamp)
            throws JSONException {
        // Only one action flag is added per body, and "version" is "v2" for every action. A null
        // userId, tripId or locationId leaves that key out, because org.json's put removes the key
        // when the value is null.
        JSONObject body = new JSONObject();
        body.put("user_id", userId);
        body.put("trip_id", tripId);
        body.put("location_id", locationId);
        body.put("version", "v2");
        // START writes the timestamp to trip_started_at, while STOP and FORCE_STOP write it to
        // trip_ended_at, so those two produce identical bodies. For example, STOP with timestamp
        // "T" and an empty description adds "end":true and "trip_ended_at":"T" and no description
        // key.
        switch (action) {
            case START:
                body.put("start", true);
                body.put("trip_started_at", timestamp);
                if (!TextUtils.isEmpty(description)) {
                    body.put("description", description);
                }
                break;
            case STOP:
            case FORCE_STOP:
                body.put("end", true);
                body.put("trip_ended_at", timestamp);
                if (!TextUtils.isEmpty(description)) {
                    body.put("description", description);
                }
                break;
            case PAUSE:
                body.put("trip_pause", true);
                break;
            case RESUME:
                body.put("trip_resume", true);
                break;
        }
        // OkHttp encodes the string as UTF-8 because the media type names no charset.
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * Body holding only user_id; a null userId produces {}.
     */
    static RequestBody buildUserIdBody(String userId) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("user_id", userId);
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * device_token and description are added only when non-empty, so a device with no stored token
     * sends no device_token key at all. The brand, model and version fields are always present.
     */
    static RequestBody buildDeviceRegisterBody(SessionStore sessionStore, String description)
            throws JSONException {
        JSONObject body = new JSONObject();
        body.put("device_uuid", sessionStore.getDeviceUuid());
        if (!TextUtils.isEmpty(sessionStore.getDeviceToken())) {
            body.put("device_token", sessionStore.getDeviceToken());
        }
        if (!TextUtils.isEmpty(description)) {
            body.put("description", description);
        }
        body.put("brand", DeviceInfo.getBrand());
        body.put("model", DeviceInfo.getModel());
        body.put("os_version", DeviceInfo.getSdkInt());
        body.put("sdk_version", DeviceInfo.getSdkVersion());
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * started_at is SessionStore's first-location time and ended_at is the current time, so the
     * reporting window closes when the body is built. type is always "location_tracker".
     */
    static RequestBody buildLocationCountBody(SessionStore sessionStore) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("user_id", sessionStore.getUserId());
        body.put("count", sessionStore.getLocationCount());
        body.put("started_at", sessionStore.getFirstLocationTime());
        body.put("ended_at", TimeUtils.getCurrentTime());
        body.put("type", "location_tracker");
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * Builds the trip body together with the events stored for that trip.
     */
    public static RequestBody buildTripSyncBody(TripStatusManager tripStatusManager,
                                                 OfflineEventDb offlineEventDb)
            throws JSONException {
        JSONObject requestBody = new JSONObject();
        requestBody.put("trip_id", tripStatusManager.getTripId());
        JSONArray events = new JSONArray();
        // Stored events are looked up by the trip id. The returned list must be non-null because
        // size() is called on it, and an empty list still produces "events": [].
        List<Events> tripEvents =
                offlineEventDb.getTripEvents(tripStatusManager.getTripId());
        if (tripEvents.size() > 0) {
            for (int i = 0; i < tripEvents.size(); i++) {
                Events event = tripEvents.get(i);
                JSONObject eventJson = new JSONObject();
                eventJson.put("event_id", event.getId());
                eventJson.put("trip_id", event.getTrip_id());
                // event_source and event_version are constants added to every event; the other
                // event fields are copied from the stored row.
                eventJson.put("event_source", "dorribex:trip");
                eventJson.put("event_version", "1.0");
                eventJson.put("event_type", event.getEvent_type());
                eventJson.put("created_at", event.getCreated_at());
                eventJson.put("user_id", event.getUser_id());
                // location_id is written only for events that have one, so events without it omit
                // the key.
                if (event.getUser_location_id() != null) {
                    eventJson.put("location_id", event.getUser_location_id());
                }
                events.put(eventJson);
            }
        }
        requestBody.put("events", events);
        requestBody.put("user_id", tripStatusManager.getUserId());
        // The remaining trip fields are taken from TripStatusManager as they are at build time;
        // any that are null are left out of the body.
        requestBody.put("created_at", tripStatusManager.getCreatedAt());
        requestBody.put("updated_at", tripStatusManager.getUpdatedAt());
        requestBody.put("trip_started_at", tripStatusManager.getTripStartedAt());
        requestBody.put("trip_ended_at", tripStatusManager.getTripEndedAt());
        requestBody.put("distance_covered", tripStatusManager.getDistance());
        requestBody.put("duration", tripStatusManager.getDuration());
        return RequestBody.create(
                MediaType.parse("application/json"), requestBody.toString());
    }

    /**
     * Unlike buildDeviceRegisterBody, description is put with no emptiness check. An empty string
     * is sent as is, while null drops the key.
     */
    static RequestBody buildDescriptionBody(SessionStore sessionStore, String description) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("user_id", sessionStore.getUserId());
        body.put("description", description);
        body.put("brand", DeviceInfo.getBrand());
        body.put("model", DeviceInfo.getModel());
        body.put("os_version", DeviceInfo.getSdkInt());
        body.put("sdk_version", DeviceInfo.getSdkVersion());
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * device_token is sent as stored, with no emptiness check; a null token drops the key.
     */
    static RequestBody buildDeviceInfoBody(SessionStore sessionStore) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("user_id", sessionStore.getUserId());
        body.put("device_token", sessionStore.getDeviceToken());
        body.put("brand", DeviceInfo.getBrand());
        body.put("model", DeviceInfo.getModel());
        body.put("os_version", DeviceInfo.getOsVersion());
        body.put("sdk_version", DeviceInfo.getSdkVersion());
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * All four event flags are always sent together, so the body cannot update just one of them.
     */
    static RequestBody buildEventSettingsBody(String userId, boolean geofenceEvents,
                                              boolean tripsEvents, boolean locationEvents, boolean nearbyEvents) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("user_id", userId);
        body.put("geofence_events", geofenceEvents);
        body.put("trips_events", tripsEvents);
        body.put("location_events", locationEvents);
        body.put("nearby_events", nearbyEvents);
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * Both listener flags are always sent together alongside user_id.
     */
    static RequestBody buildListenerSettingsBody(String userId, boolean locationListener,
                                                 boolean eventListener) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("user_id", userId);
        body.put("location_listener", locationListener);
        body.put("event_listener", eventListener);
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * Token request body, with the package name sent as package_name.
     */
    static RequestBody buildPublishKeyBody(String publishKey, String packageName) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("publish_key", publishKey);
        body.put("package_name", packageName);
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * Builds a plain HashMap for a request body that a converter serializes. origins and
     * destinations are added only when they are non-null and non-empty; for example, an empty
     * destinations list leaves that key absent. The lists are stored by reference, so later
     * changes to them show up in the map.
     */
    static HashMap buildDistanceMatrixParams(String userId, List origins, List destinations) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("user_id", userId);
        if (origins != null && origins.size() > 0) {
            for (int i = 0; i < origins.size(); i++) {
                body.put("origins", origins);
            }
        }
        if (destinations != null && destinations.size() > 0) {
            for (int i = 0; i < destinations.size(); i++) {
                body.put("destinations", destinations);
            }
        }
        return body;
    }
}
