/*
 * Records device locations and hands them on for upload. Each recorded fix is broadcast to the
 * host app and applied to trips. When MQTT is on, the fix is saved to LocationStore under a new
 * location id before publishPendingLocations sends every stored payload through DorriBexClient;
 * delivered payloads are removed, so any left over are resent on the next flush. GPS and network
 * changes start or stop DorriBexLocationService. One-off requests go through LocationTracker,
 * whose result goes to the caller's callback or, without one, becomes a stop event. The
 * SessionStore publishing flag keeps two flushes from running at once.
 */
package com.dorribex.lib.location;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorribex.lib.DorriBexManager;
import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.api.DorriBexApiClient;
import com.dorribex.lib.api.DorriBexRequestBuilder;
import com.dorribex.lib.aws.DorriBexClient;
import com.dorribex.lib.callback.DorriBexLocationCallback;
import com.dorribex.lib.callback.DorriBexStringCallback;
import com.dorribex.lib.core.event.BootEventReceiver;
import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.device.DeviceInfo;
import com.dorribex.lib.location2.LocationTracker;
import com.dorribex.lib.location2.LocationTrackerListener;
import com.dorribex.lib.models.ActivityFormatter;
import com.dorribex.lib.models.ActivityFormatter.ActivityData;
import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.TripRecord;
import com.dorribex.lib.models.TripStatusManager;
import com.dorribex.lib.service.DorriBexLocationService;
import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.storage2.DebugLogger;
import com.dorribex.lib.storage2.LocationStore;
import com.dorribex.lib.util.ConnectivityChecker;
import com.dorribex.lib.util.DeviceStatus;
import com.dorribex.lib.utils.TimeUtils;

import java.util.List;

import org.json.JSONObject;

public final class LocationManager2 implements LocationTrackerListener {
    private Context context;
    private LocationStore locationStore;
    private SessionStore preferences;
    private DebugLogger logger;
    /**
     * Callback from the latest request; it is not cleared after use, and while it is null each
     * found location is sent as a stop event instead.
     */
    private DorriBexLocationCallback locationCallback;

    /**
     * Static so that one receiver registration is shared by all instances, which callers create
     * freely.
     */
    private static BootEventReceiver geofenceReceiver;

    public LocationManager2(@NonNull Context context) {
        this.context = context;
        this.logger = DebugLogger.getInstance(context);
        this.locationStore = LocationStore.getInstance(context);
        this.preferences = SessionStore.getInstance(context);
    }


    /**
     * Broadcasts the stop to the host app; when MQTT is on, it also stores and publishes it with
     * tracking mode "manual".
     */
    private void sendStopEvent(@NonNull Location location) throws WrappedException {
        try {
            this.broadcastLocation(location, ActivityData.STOP.toString(), null);

            if (this.preferences.isMqttEnabled()) {
                DeviceInfo.updateBattery(this.context);

                boolean online = ConnectivityChecker.isConnected(this.context);

                String locationId = ActivityFormatter.generateLocationId();
                JSONObject payload = DorriBexRequestBuilder.buildLocationPayload(
                        this.context,
                        this.preferences,
                        locationId,
                        ActivityData.STOP,
                        location,
                        "S",
                        online,
                        null,
                        "manual"
                );

                // The payload is saved before any publish, so an offline or failed send leaves it
                // in the store for a later flush.
                this.locationStore.save(locationId, payload);
                if (online) {
                    this.publishPendingLocations();
                }
            }
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Stores a payload built without a Location object, and publishes it when the device is
     * online.
     */
    private void sendPassiveEvent() throws WrappedException {
        try {
            if (this.preferences.isMqttEnabled()) {
                DeviceInfo.updateBattery(this.context);

                boolean online = ConnectivityChecker.isConnected(this.context);

                String locationId = ActivityFormatter.generateLocationId();
                JSONObject payload = DorriBexRequestBuilder.buildOfflineLocationPayload(
                        this.context,
                        this.preferences,
                        locationId,
                        online
                );

                this.locationStore.save(locationId, payload);
                if (online) {
                    this.publishPendingLocations();
                }
            }
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }


    /**
     * Acts only when GPS state changes to disabled. The first check that finds GPS off resets
     * tracking and sends a passive event; later checks while it stays off do nothing until GPS is
     * enabled again and the flag is cleared.
     */
    public void checkGpsState() throws WrappedException {
        if (TextUtils.isEmpty(this.preferences.getUserId())) {
            return;
        }

        if(DeviceStatus.isGpsEnabled(this.context)) {
            this.logger.log("GPS: enabled");

            this.preferences.setGpsDisabled(false);
        } else {
            if (!this.preferences.isGpsDisabled()) {
                this.logger.log("GPS: disabled");

                this.preferences.setGpsDisabled(true);
                this.preferences.resetTrackingState();
                this.sendPassiveEvent();
            }
        }
    }

    /**
     * Replaces any earlier callback before starting a new LocationTracker, which reports back
     * through onLocationFound or onLocationError.
     */
    public void requestLocation(int accuracyMeters, @Nullable DorriBexLocationCallback callback) throws WrappedException {
        try {
            this.locationCallback = callback;
            new LocationTracker(this.context, this, accuracyMeters).refresh();
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    @Override
    public void onLocationFound(@NonNull Location location) {
        try {
            if (this.locationCallback != null) {
                this.locationCallback.location(location);
            } else {
                sendStopEvent(location);
            }
        } catch (WrappedException ignored) { }
    }

    /**
     * One location id and one timestamp are shared by the trip status update and the MQTT payload,
     * so both refer to the same record. The fix is also stored in preferences and broadcast before
     * the trips are updated.
     */
    public void recordLocation(@NonNull Location location, @NonNull ActivityData activity) throws WrappedException {
        try {
            this.preferences.saveLocation(location);
            this.broadcastLocation(location, activity.toString(), null);

            String locationId = ActivityFormatter.generateLocationId();
            String timestamp = TimeUtils.getCurrentTime();

            TripRecord.updateOngoingTrips(this.context, location, this.preferences);
            TripStatusManager.updateActiveTrips(this.context, locationId, location, activity, timestamp);

            if (this.preferences.isMqttEnabled()) {
                DeviceInfo.updateBattery(this.context);

                boolean online = ConnectivityChecker.isConnected(this.context);

                JSONObject payload = DorriBexRequestBuilder.buildLocationPayload(
                        this.context,
                        this.preferences,
                        locationId,
                        activity,
                        location,
                        this.preferences.getAppContext(),
                        online,
                        timestamp,
                        ActivityFormatter.trackingModeName(this.preferences.getTrackingMode())
                );

                this.locationStore.save(locationId, payload);
                if (online) {
                    this.publishPendingLocations();
                }
            }
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * An error takes precedence over a location. With neither an error nor both location and
     * activity, the broadcast carries only the package name.
     */
    public void broadcastLocation(@Nullable Location location, @Nullable String activity, @Nullable DorriBexError error) throws WrappedException {
        try {
            Intent intent = new Intent();
            intent.setAction("com.dorribex.android.RECEIVED");
            intent.putExtra("packageName", this.context.getPackageName());

            if (error != null) {
                intent.putExtra("error", error);
            } else if (location != null && activity != null) {
                intent.putExtra("location", location);
                intent.putExtra("activity", activity);
            }

            intent.setPackage(this.context.getPackageName());
            this.context.sendBroadcast(intent);
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * The caller supplies the id and the recorded time. The fix is always sent as a stop, and any
     * failure is swallowed.
     */
    public void recordTripAction(Location location, String locationId, String recordedAt, DorriBexTrackingMode.TripAction action) {
        try {
            this.logger.log("LocationManager: Trip "+ action.toString());

            ActivityData activity = ActivityData.STOP;
            this.broadcastLocation(location, activity.toString(), null);

            if (this.preferences.isMqttEnabled()) {
                DeviceInfo.updateBattery(this.context);

                boolean online = ConnectivityChecker.isConnected(this.context);

                JSONObject payload = DorriBexRequestBuilder.buildLocationPayload(
                        this.context,
                        this.preferences,
                        locationId,
                        activity,
                        location,
                        this.preferences.getAppContext(),
                        online,
                        recordedAt,
                        "manual"
                );

                this.locationStore.save(locationId, payload);
                if (online) {
                    this.publishPendingLocations();
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Like requestLocation, but the tracker is started with a desired accuracy instead of
     * refreshed.
     */
    public void requestLocationWithAccuracy(@NonNull DorriBexTrackingMode.DesiredAccuracy accuracy, int accuracyMeters, @Nullable DorriBexLocationCallback callback) throws WrappedException {
        try {
            this.locationCallback = callback;

            new LocationTracker(this.context, this, accuracyMeters).start(accuracy);
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Errors go to the caller's callback when one is set; otherwise they are broadcast to the host
     * app.
     */
    @Override
    public void onLocationError(@NonNull DorriBexError error) {
        try {
            if (this.locationCallback != null) {
                this.locationCallback.onFailure(error);
            } else {
                this.broadcastLocation(null, null, error);
            }
        } catch (WrappedException ignored) { }
    }

    public void uploadLocationCount() {
        if(this.preferences.getLocationCount() > 0 ) {
            DorriBexApiClient.getInstance(this.context).updateLocationCount();
        }
    }

    /**
     * When offline and a network is required, tracking stops. In every other case, including
     * offline when no network is required, it reconnects MQTT, flushes stored locations and
     * restarts tracking.
     */
    public void onNetworkChanged() throws WrappedException {
        this.logger.log("Network: "+ ConnectivityChecker.isConnected(this.context));
        if (TextUtils.isEmpty(this.preferences.getUserId())) {
            return;
        }

        if (!ConnectivityChecker.isConnected(this.context) && this.preferences.isNetworkRequired() ) {
            this.stopTracking();
        } else {
            this.uploadDailyLocationCount();

            // connect does nothing until the first initialize has loaded the keystore.
            DorriBexClient.getInstance(this.context).connect();
            this.publishPendingLocations();
            this.restartTracking();
        }
    }

    /**
     * Listens for location provider changes, which reach no manifest receiver. Geofence broadcasts
     * are explicit and reach the manifest receiver; a custom action here would need an export flag
     * from Android 14. The null check prevents double registration.
     */
    public void registerReceiver() throws WrappedException {
        try {
            if (LocationManager2.geofenceReceiver == null) {
                LocationManager2.geofenceReceiver = new BootEventReceiver();

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.location.PROVIDERS_CHANGED");

                this.context.registerReceiver(LocationManager2.geofenceReceiver, intentFilter);
            }
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Does nothing unless tracking is on. It starts the service only when the mode allows tracking
     * and the device is online or needs no network; otherwise it stops tracking.
     */
    public void restartTracking() throws WrappedException {
        try {
            if(!this.preferences.isTracking()) {
                return;
            }

            if (ActivityFormatter.shouldTrack(this.preferences.getTrackingMode(), this.preferences)) {
                if (ConnectivityChecker.isConnected(this.context) || !this.preferences.isNetworkRequired()) {
                    this.startTrackingService();
                } else {
                    this.stopTracking();
                }
            } else {
                this.stopTracking();
            }
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Repeated calls only pass the same start request to the service again.
     */
    public void startTrackingService() throws WrappedException {
        try {
            if (!this.preferences.isTracking()) {
                return;
            }

            Intent intent = new Intent(this.context, DorriBexLocationService.class);
            this.context.startService(intent);
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Trip tracking is enabled first; ACTIVE tracking starts only if tracking is not already
     * running.
     */
    public void startTripTracking() {
        DebugLogger.getInstance(this.context).log("LocationManager: Trip tracking started");
        this.preferences.enableTripTracking();

        if (!this.preferences.isTracking()) {
            DorriBexManager.getInstance(this.context).startTracking(DorriBexTrackingMode.ACTIVE);
        }
    }

    /**
     * Removes the stop geofence and the service before the tracking state is reset.
     */
    public void stopTracking() throws WrappedException {
        try {
            GeofenceManager.getInstance(this.context).removeGeofences();

            Intent intent = new Intent(this.context, DorriBexLocationService.class);
            this.context.stopService(intent);

            this.preferences.resetTrackingState();
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Stops tracking only when it was started by a trip; tracking started any other way keeps
     * running.
     */
    public void stopTripTracking() {
        DebugLogger.getInstance(this.context).log("LocationManager: Trip tracking stopped");
        if(this.preferences.isTrackingStartedByTrip()) {
            DorriBexManager.getInstance(this.context).stopTracking();
        }
    }

    /**
     * Refreshes the location API count through the API client once a day has passed
     * since the stored date, when locations are not published over MQTT.
     */
    public void uploadDailyLocationCount() {
        if(!this.preferences.isMqttEnabled() && this.preferences.getLocationCount() > 0) {
            try {
                long timeNow = System.currentTimeMillis();
                long date = TimeUtils.toMillis(this.preferences.getFirstLocationTime());
                // A count date at 09:00 allows a refresh from 09:00 the next day. A date that
                // fails to parse is ignored.
                if (timeNow >= date + DateUtils.DAY_IN_MILLIS) {
                    DorriBexApiClient.getInstance(this.context).updateLocationCount();
                }
            } catch (Exception ignored) { }
        }
    }

    /**
     * The publishing flag is set before publish and cleared by either callback, so a flush
     * requested meanwhile is skipped rather than run in parallel.
     */
    public void publishPendingLocations() throws WrappedException {
        try {
            if (this.preferences.isMqttEnabled() && !this.preferences.isPublishing()) {
                List<JSONObject> locations = this.locationStore.getPendingLocations();

                // An empty store leaves the flag unchanged and sends nothing.
                if(locations.size() != 0) {
                    this.preferences.setPublishing(true);

                    DorriBexClient client = DorriBexClient.getInstance(this.context);

                    client.publish(locations, new DorriBexStringCallback() {
                        @Override
                        public void onSuccess(String message) {
                            preferences.setPublishing(false);
                            logger.log("LocationManager: "+ message);
                        }

                        @Override
                        public void onFailure(DorriBexError error) {
                            preferences.setPublishing(false);
                            logger.log("LocationManager: "+ error.getMessage());
                        }
                    });
                }
            }
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Clears the static reference after unregistering, so registerReceiver can register again.
     */
    public void unregisterReceiver() throws WrappedException {
        try {
            if (LocationManager2.geofenceReceiver != null) {
                this.context.unregisterReceiver(LocationManager2.geofenceReceiver);
                LocationManager2.geofenceReceiver = null;
            }
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }
}
