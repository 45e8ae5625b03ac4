package com.dorribex.lib.models;

import android.content.Intent;
import android.location.Location;

import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.storage.SessionStore;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers for the activity of a fix, generated ids, the tracking mode and the distance
 * filter of continuous tracking.
 */
public abstract class ActivityFormatter {

    /**
     * Most queued locations handed to one publish. Every trip call sets it (500 unless a count is
     * given).
     */
    public static int limit = 500;

    /**
     * Accuracy in metres a trip action's fix must reach.
     */
    public static final int TRIP_ACCURACY_METERS = 50;

    /**
     * What the device was doing at a fix. toString() is what is broadcast and stored.
     */
    public enum ActivityData {
        STOP,
        MOVING
    }

    /**
     * Speeds kept for the distance filter, the newest included.
     */
    private static final int SPEED_SAMPLES = 5;

    public static String format(ActivityData activityData) {
        return activityData.toString().toLowerCase(Locale.US);
    }

    public static String generateLocationId() {
        return UUID.randomUUID().toString();
    }

    public static String generateTripId() {
        return UUID.randomUUID().toString();
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The campaign log id a notification carries in its "cid" extra.
     */
    public static String getCampaignId(Intent intent) {
        return intent.getStringExtra("cid");
    }

    /**
     * Lower-case name of the tracking mode type with this value, "manual" when none is stored.
     */
    public static String trackingModeName(int trackingMode) {
        for (DorriBexTrackingMode.TrackingModeType type : DorriBexTrackingMode.TrackingModeType.values()) {
            if (type.getValue() == trackingMode) {
                return type.toString().toLowerCase(Locale.US);
            }
        }
        return "manual";
    }

    /**
     * False without a stored mode. Otherwise the stored AppState decides, against the app context
     * ("B" while the app is in the background).
     */
    public static boolean shouldTrack(int trackingMode, SessionStore settings) {
        if (trackingMode == 0) {
            return false;
        }
        boolean background = "B".equals(settings.getAppContext());
        switch (settings.getAppState()) {
            case FOREGROUND:
                return !background;
            case BACKGROUND:
                return background;
            default:
                return true;
        }
    }

    /**
     * Metres per second to miles per hour.
     */
    public static float convertSpeed(float speed) {
        return speed * 2.23694f;
    }

    /**
     * Distance filter in metres for a speed in mph: the faster, the farther apart the fixes.
     */
    private static int filterForSpeed(long speed) {
        if (speed < 5) {
            return 10;
        }
        if (speed < 25) {
            return 30;
        }
        if (speed < 50) {
            return 60;
        }
        return 100;
    }

    /**
     * The mode's own distance filter when it has one, else the filter for the given speed (mph).
     */
    public static int getInitialDistanceFilter(SessionStore settings, long speed) {
        if (settings.getDistanceFilter() > 0) {
            return settings.getDistanceFilter();
        }
        return filterForSpeed(speed);
    }

    /**
     * The mode's own distance filter when it has one. Otherwise the filter for the mean speed of
     * the new fix and the fixes kept in locations (speeds in mph). The new fix is then kept for the
     * next call, so each mean covers at most SPEED_SAMPLES fixes.
     */
    public static int updateDistanceFilter(SessionStore settings, List<Location> locations, Location newLocation, int speed) {
        if (settings.getDistanceFilter() > 0) {
            return settings.getDistanceFilter();
        }
        long total = speed;
        for (Location location : locations) {
            total += (long) location.getSpeed();
        }
        long mean = total / (locations.size() + 1);

        locations.add(newLocation);
        if (locations.size() >= SPEED_SAMPLES) {
            locations.remove(0);
        }
        return filterForSpeed(mean);
    }

    /**
     * Radius in metres of the dwell geofence: at least 100, and twice the distance filter once
     * moving faster than walking pace.
     */
    public static int computeGeofenceRadius(int distanceFilter, int speed) {
        if (speed < 5) {
            return Math.max(100, distanceFilter);
        }
        return Math.max(100, distanceFilter * 2);
    }
}
