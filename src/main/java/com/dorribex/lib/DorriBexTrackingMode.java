package com.dorribex.lib;

import androidx.annotation.Keep;

/**
 * How continuous tracking runs. SessionStore.setTrackingMode stores each value of the mode, and
 * DorriBexLocationService and ActivityFormatter read them back from there.
 */
@Keep
public class DorriBexTrackingMode {

    /**
     * Continuous tracking with a distance filter that follows the speed and no geofences.
     */
    public static final DorriBexTrackingMode ACTIVE =
            new DorriBexTrackingMode(TrackingModeType.ACTIVE, DesiredAccuracy.HIGH, 0, 0, 0);

    /**
     * The value is what SessionStore keeps; 0 means no mode is stored.
     */
    public enum TrackingModeType {
        ACTIVE(1),
        PASSIVE(2),
        CUSTOM(3);

        private final int value;

        TrackingModeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DesiredAccuracy {
        HIGH,
        MEDIUM,
        LOW
    }

    /**
     * When tracking may run, compared with the app context "F"/"B" that ForegroundTracker stores.
     */
    public enum AppState {
        ALWAYS_ON,
        FOREGROUND,
        BACKGROUND
    }

    public enum TripAction {
        START,
        STOP,
        PAUSE,
        RESUME,
        FORCE_STOP
    }

    private final TrackingModeType type;
    private final DesiredAccuracy desiredAccuracy;
    /** Seconds between updates; 0 lets the distance filter decide. */
    private final int updateInterval;
    /** Metres; 0 lets ActivityFormatter pick one from the speed. */
    private final int distanceFilter;
    /** Metres of the dwell geofence in CUSTOM mode. */
    private final int geofenceRadius;

    private DorriBexTrackingMode(TrackingModeType type, DesiredAccuracy desiredAccuracy,
                                 int updateInterval, int distanceFilter, int geofenceRadius) {
        this.type = type;
        this.desiredAccuracy = desiredAccuracy;
        this.updateInterval = updateInterval;
        this.distanceFilter = distanceFilter;
        this.geofenceRadius = geofenceRadius;
    }

    public TrackingModeType getType() {
        return type;
    }

    public DesiredAccuracy getDesiredAccuracy() {
        return desiredAccuracy;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public int getDistanceFilter() {
        return distanceFilter;
    }

    public int getGeofenceRadius() {
        return geofenceRadius;
    }
}
