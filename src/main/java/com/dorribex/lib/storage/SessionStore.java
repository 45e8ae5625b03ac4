/*
 * Gives the rest of the library one shared object for reading and writing its persisted settings:
 * session credentials, server feature flags, the tracking mode, switches, battery, subscriptions
 * and a location counter. Each getter and setter maps to one string key in SharedPrefsStore, so
 * values survive restarts until clear() or a specific remove. setTrackingMode and
 * setTrackingStopped turn the tracking flag on and off, while clearTrackingMode removes the mode
 * keys separately. Three in-flight flags live in volatile fields instead, so they start false in
 * every new process and clear() does not touch them.
 */
package com.dorribex.lib.storage;

import android.content.Context;
import android.location.Location;

import com.dorribex.lib.DorriBexTrackingMode;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The library's settings and session, kept in its preferences file through SharedPrefsStore.
 * The three in-flight flags (count update, trip sync, publish) belong to the running process and
 * are kept in memory only.
 */
public final class SessionStore {

    /**
     * Each constant is the key of one stored value; changing a string leaves whatever was saved
     * under the old key unread.
     */
    private static final String USER_ID = "user_id";
    private static final String PUBLISH_KEY = "publish_key";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String BASE_URL = "base_url";
    private static final String DEVICE_UUID = "device_uuid";
    private static final String CUSTOM_USER_ID = "custom_user_id";
    private static final String DEVICE_TOKEN = "device_token";

    private static final String APP_ID = "app_id";
    private static final String GEOFENCE_EVENTS = "geofence_events";
    private static final String TRIPS_EVENTS = "trips_events";
    private static final String LOCATION_EVENTS = "location_events";
    private static final String NEARBY_EVENTS = "nearby_events";
    private static final String LOCATION_LISTENER = "location_listener";
    private static final String EVENT_LISTENER = "event_listener";

    private static final String TRACKING = "tracking";
    private static final String TRACKING_BY_TRIP = "tracking_by_trip";
    private static final String TRACKING_MODE = "tracking_mode";
    private static final String DESIRED_ACCURACY = "desired_accuracy";
    private static final String UPDATE_INTERVAL = "update_interval";
    private static final String DISTANCE_FILTER = "distance_filter";
    private static final String GEOFENCE_RADIUS = "geofence_radius";
    private static final String LAST_LOCATION = "last_location";

    private static final String APP_STATE = "app_state";
    private static final String APP_CONTEXT = "app_context";

    private static final String OFFLINE_TRACKING = "offline_tracking";
    private static final String MQTT_ENABLED = "mqtt_enabled";
    private static final String MOCK_LOCATION_ALLOWED = "mock_location_allowed";
    private static final String DEBUG_LOGGING = "debug_logging";
    private static final String GPS_DISABLED = "gps_disabled";

    private static final String BATTERY_STATUS = "battery_status";
    private static final String BATTERY_REMAINING = "battery_remaining";

    private static final String SUBSCRIBED_TRIP_ID = "subscribed_trip_id";
    private static final String SUBSCRIBED_USERS = "subscribed_users";
    private static final String EVENTS_SUBSCRIBED = "events_subscribed";
    private static final String LISTENER_SUBSCRIBED = "listener_subscribed";

    private static final String LOCATION_COUNT = "location_count";
    private static final String FIRST_LOCATION_TIME = "first_location_time";

    /**
     * Process-wide instance, created on the first getInstance call.
     */
    private static SessionStore instance;

    private final SharedPrefsStore store;

    /**
     * volatile, so a flag set on one thread is seen by the next read on any other.
     */
    private volatile boolean countUpdating;
    private volatile boolean tripSyncing;
    private volatile boolean publishing;

    private SessionStore(Context context) {
        // The application context, so the singleton does not keep alive whichever Activity or
        // Service asked for it first.
        store = new SharedPrefsStore(context.getApplicationContext());
    }

    /**
     * synchronized, so two threads making the first call at once cannot build two stores.
     */
    public static synchronized SessionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SessionStore(context);
        }
        return instance;
    }

    /**
     * Removes every stored value, as on logout.
     */
    public void clear() {
        // The in-memory flags keep their values, and the next getDeviceUuid call creates a new
        // uuid.
        store.clear();
    }

    // Session

    public String getUserId() {
        // Getters read the store on every call and cache nothing, so a value set anywhere is seen
        // at once.
        return store.getString(USER_ID);
    }

    public void setUserId(String userId) {
        store.setString(USER_ID, userId);
    }

    public String getPublishKey() {
        return store.getString(PUBLISH_KEY);
    }

    public void setPublishKey(String publishKey) {
        store.setString(PUBLISH_KEY, publishKey);
    }

    /**
     * The sdk token; null until the first token request succeeds, so it also tells whether a
     * session exists.
     */
    public String getAuthToken() {
        return store.getString(AUTH_TOKEN);
    }

    public void setAuthToken(String authToken) {
        store.setString(AUTH_TOKEN, authToken);
    }

    public String getBaseUrl() {
        return store.getString(BASE_URL);
    }

    public void setBaseUrl(String baseUrl) {
        store.setString(BASE_URL, baseUrl);
    }

    /**
     * Made on first use and kept until the store is cleared.
     */
    public synchronized String getDeviceUuid() {
        // Check and create run under the instance lock, so concurrent first calls all get the same
        // uuid.
        String uuid = store.getString(DEVICE_UUID);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            store.setString(DEVICE_UUID, uuid);
        }
        return uuid;
    }

    public String getCustomUserId() {
        return store.getString(CUSTOM_USER_ID);
    }

    public String getDeviceToken() {
        return store.getString(DEVICE_TOKEN);
    }

    public void setDeviceToken(String deviceToken) {
        store.setString(DEVICE_TOKEN, deviceToken);
    }

    // Server settings of the user; a null flag is stored as false

    public String getAppId() {
        return store.getString(APP_ID);
    }

    public void setAppId(String appId) {
        store.setString(APP_ID, appId);
    }

    public boolean getGeofenceEvents() {
        return store.getBoolean(GEOFENCE_EVENTS);
    }

    public void setGeofenceEvents(Boolean enabled) {
        // Only an explicit TRUE enables a feature; a null or FALSE argument stores false.
        store.setBoolean(GEOFENCE_EVENTS, Boolean.TRUE.equals(enabled));
    }

    public boolean getTripsEvents() {
        return store.getBoolean(TRIPS_EVENTS);
    }

    public void setTripsEvents(Boolean enabled) {
        store.setBoolean(TRIPS_EVENTS, Boolean.TRUE.equals(enabled));
    }

    public boolean getLocationEvents() {
        return store.getBoolean(LOCATION_EVENTS);
    }

    public void setLocationEvents(Boolean enabled) {
        store.setBoolean(LOCATION_EVENTS, Boolean.TRUE.equals(enabled));
    }

    public boolean getNearbyEvents() {
        return store.getBoolean(NEARBY_EVENTS);
    }

    public void setNearbyEvents(Boolean enabled) {
        store.setBoolean(NEARBY_EVENTS, Boolean.TRUE.equals(enabled));
    }

    public boolean getLocationListener() {
        return store.getBoolean(LOCATION_LISTENER);
    }

    public void setLocationListener(Boolean enabled) {
        store.setBoolean(LOCATION_LISTENER, Boolean.TRUE.equals(enabled));
    }

    public boolean getEventListener() {
        return store.getBoolean(EVENT_LISTENER);
    }

    public void setEventListener(Boolean enabled) {
        store.setBoolean(EVENT_LISTENER, Boolean.TRUE.equals(enabled));
    }

    // Tracking

    /**
     * Stores every value of the mode and turns tracking on.
     */
    public void setTrackingMode(DorriBexTrackingMode trackingMode) {
        // For ACTIVE this stores type 1, "HIGH", 0, 0 and 0; ActivityFormatter.trackingModeName
        // turns the 1 back into "active".
        store.setInt(TRACKING_MODE, trackingMode.getType().getValue());
        // Stored by enum name so getDesiredAccuracy can restore it with valueOf.
        store.setString(DESIRED_ACCURACY, trackingMode.getDesiredAccuracy().name());
        store.setInt(UPDATE_INTERVAL, trackingMode.getUpdateInterval());
        store.setInt(DISTANCE_FILTER, trackingMode.getDistanceFilter());
        store.setInt(GEOFENCE_RADIUS, trackingMode.getGeofenceRadius());
        // The tracking flag is written last, after every mode value.
        store.setBoolean(TRACKING, true);
    }

    /**
     * The TrackingModeType value of the stored mode, 0 without one.
     */
    public int getTrackingMode() {
        return store.getInt(TRACKING_MODE);
    }

    public DorriBexTrackingMode.DesiredAccuracy getDesiredAccuracy() {
        String accuracy = store.getString(DESIRED_ACCURACY);
        // With no stored accuracy the result is HIGH, which DistanceTracker maps to high-accuracy
        // fused updates or GPS.
        return accuracy == null ? DorriBexTrackingMode.DesiredAccuracy.HIGH : DorriBexTrackingMode.DesiredAccuracy.valueOf(accuracy);
    }

    public int getUpdateInterval() {
        // Seconds; DistanceTracker multiplies it by 1000 for its request interval.
        return store.getInt(UPDATE_INTERVAL);
    }

    public int getDistanceFilter() {
        // When this is 0, ActivityFormatter picks a filter from the speed; any positive value is
        // used instead of the speed-based one.
        return store.getInt(DISTANCE_FILTER);
    }

    public int getGeofenceRadius() {
        return store.getInt(GEOFENCE_RADIUS);
    }

    /**
     * The tracking flags stay as they are; setTrackingStopped is what turns tracking off.
     */
    public void clearTrackingMode() {
        store.remove(TRACKING_MODE);
        store.remove(DESIRED_ACCURACY);
        store.remove(UPDATE_INTERVAL);
        store.remove(DISTANCE_FILTER);
        store.remove(GEOFENCE_RADIUS);
    }

    /**
     * True from setTrackingMode until setTrackingStopped; a pause of the service (background,
     * offline, GPS off) leaves it on so tracking can restart.
     */
    public boolean isTracking() {
        return store.getBoolean(TRACKING);
    }

    /**
     * Tracking is off, so it is no longer one that a trip started either.
     */
    public void setTrackingStopped() {
        // Clearing the trip flag here means a later setTrackingMode alone does not count as
        // trip-started.
        store.setBoolean(TRACKING, false);
        store.setBoolean(TRACKING_BY_TRIP, false);
    }

    /**
     * Only sets the trip flag; tracking itself is turned on by setTrackingMode.
     */
    public void enableTripTracking() {
        store.setBoolean(TRACKING_BY_TRIP, true);
    }

    public boolean isTrackingStartedByTrip() {
        return store.getBoolean(TRACKING_BY_TRIP);
    }

    /**
     * The last fix recorded while tracking, as "latitude,longitude".
     */
    public void saveLocation(Location location) {
        // Java prints doubles the same way in every locale, so 51.5 and -0.12 are always stored as
        // "51.5,-0.12", a dot decimal with a comma between the two values.
        store.setString(LAST_LOCATION, location.getLatitude() + "," + location.getLongitude());
    }

    /**
     * Forgets what the stopped tracking service recorded. The tracking flag and mode stay.
     */
    public void resetTrackingState() {
        store.remove(LAST_LOCATION);
    }

    // When tracking may run

    public DorriBexTrackingMode.AppState getAppState() {
        String state = store.getString(APP_STATE);
        // With no stored state the result is ALWAYS_ON, for which ActivityFormatter.shouldTrack
        // allows tracking in any app context once a mode is stored.
        return state == null ? DorriBexTrackingMode.AppState.ALWAYS_ON : DorriBexTrackingMode.AppState.valueOf(state);
    }

    public void setAppState(DorriBexTrackingMode.AppState state) {
        store.setString(APP_STATE, state.name());
    }

    /**
     * "F" in the foreground, "B" in the background.
     */
    public String getAppContext() {
        return store.getString(APP_CONTEXT);
    }

    public void setAppContext(String appContext) {
        // shouldTrack only checks for "B", so null or any other value counts as foreground.
        store.setString(APP_CONTEXT, appContext);
    }

    // Switches

    public void setOfflineTracking(boolean enabled) {
        store.setBoolean(OFFLINE_TRACKING, enabled);
    }

    /**
     * Tracking needs a network unless offline tracking is on.
     */
    public boolean isNetworkRequired() {
        // Inverted: the stored value is the offline switch, so turning offline tracking on makes
        // this false.
        return !store.getBoolean(OFFLINE_TRACKING);
    }

    /**
     * Whether locations are published over MQTT (the location publisher).
     */
    public boolean isMqttEnabled() {
        return store.getBoolean(MQTT_ENABLED);
    }

    public void setMqttEnabled(boolean enabled) {
        store.setBoolean(MQTT_ENABLED, enabled);
    }

    public boolean isMockLocationAllowed() {
        // DistanceTracker reads this for every fix, so a change applies to the next fix without
        // restarting updates.
        return store.getBoolean(MOCK_LOCATION_ALLOWED);
    }

    public void setMockLocationAllowed(boolean allowed) {
        store.setBoolean(MOCK_LOCATION_ALLOWED, allowed);
    }

    public boolean isDebugLogging() {
        return store.getBoolean(DEBUG_LOGGING);
    }

    public void setDebugLogging(boolean enabled) {
        store.setBoolean(DEBUG_LOGGING, enabled);
    }

    public boolean isGpsDisabled() {
        return store.getBoolean(GPS_DISABLED);
    }

    public void setGpsDisabled(boolean disabled) {
        store.setBoolean(GPS_DISABLED, disabled);
    }

    // Battery

    public String getBatteryStatus() {
        return store.getString(BATTERY_STATUS);
    }

    public void setBatteryStatus(String status) {
        store.setString(BATTERY_STATUS, status);
    }

    public long getBatteryRemaining() {
        return store.getLong(BATTERY_REMAINING);
    }

    public void setBatteryRemaining(long percent) {
        store.setLong(BATTERY_REMAINING, percent);
    }

    // Subscriptions

    /**
     * Null when no trip is subscribed.
     */
    public String getSubscribedTripId() {
        return store.getString(SUBSCRIBED_TRIP_ID);
    }

    public void setSubscribedTripId(String tripId) {
        store.setString(SUBSCRIBED_TRIP_ID, tripId);
    }

    public void clearSubscribedTripId() {
        // The key is removed rather than blanked, so getSubscribedTripId returns null afterwards,
        // as its contract says.
        store.remove(SUBSCRIBED_TRIP_ID);
    }

    /**
     * A copy, so changing it does not change the stored set until setSubscribedUsers.
     */
    public Set<String> getSubscribedUsers() {
        // A new HashSet on every call, so two callers never share the same set.
        return new HashSet<String>(store.getStringSet(SUBSCRIBED_USERS));
    }

    public void setSubscribedUsers(Set<String> userIds) {
        store.setStringSet(SUBSCRIBED_USERS, userIds);
    }

    public boolean isEventsSubscribed() {
        return store.getBoolean(EVENTS_SUBSCRIBED);
    }

    public void setEventsSubscribed(boolean subscribed) {
        store.setBoolean(EVENTS_SUBSCRIBED, subscribed);
    }

    public void setListenerSubscribed(boolean subscribed) {
        store.setBoolean(LISTENER_SUBSCRIBED, subscribed);
    }

    // In-flight flags

    public boolean isCountUpdating() {
        return countUpdating;
    }

    public void setCountUpdating(boolean updating) {
        // Lasts only while the process runs; nothing here writes it to the store.
        countUpdating = updating;
    }

    public boolean isTripSyncing() {
        return tripSyncing;
    }

    public void setTripSyncing(boolean syncing) {
        tripSyncing = syncing;
    }

    public boolean isPublishing() {
        return publishing;
    }

    public void setPublishing(boolean publishing) {
        this.publishing = publishing;
    }

    // Locations counted for the location count upload

    public int getLocationCount() {
        return store.getInt(LOCATION_COUNT);
    }

    public void setLocationCount(int count) {
        store.setInt(LOCATION_COUNT, count);
    }

    /**
     * Time of the first counted location, null while nothing is counted.
     */
    public String getFirstLocationTime() {
        return store.getString(FIRST_LOCATION_TIME);
    }

    public void setFirstLocationTime(String time) {
        // Set with the first counted location; clearLocationCount removes it along with the count.
        store.setString(FIRST_LOCATION_TIME, time);
    }

    public void clearLocationCount() {
        // Both keys go together, so the next counted location starts a new count with a new first
        // time.
        store.remove(LOCATION_COUNT);
        store.remove(FIRST_LOCATION_TIME);
    }
}
