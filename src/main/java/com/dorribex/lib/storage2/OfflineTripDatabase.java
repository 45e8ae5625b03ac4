/*
 * Keeps trips and their recorded route points on the device in a two-table SQLite store:
 * local_trip holds one row of flags, times, distance, duration and sync state per trip, and
 * route_location holds the points, linked by the trip_id text. getInstance hands out one shared
 * helper. Nearly every public method opens the writable database into the db field, runs one
 * insert, update, delete or query, then closes it again. A trip row is created with every flag
 * "false" and a not-synced state, moved through start, pause, resume and stop by updateTripStatus,
 * given totals by updateTripDistanceAndDuration, and read back as model objects for active,
 * ongoing, unsynced or summary views. Insert and trip-update methods rethrow failures as
 * WrappedException, while most others swallow them and return defaults.
 */
package com.dorribex.lib.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.callback.DorriBexTripSummaryCallback;
import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.models.ActiveTrips;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.models.DorriBexTrip;
import com.dorribex.lib.models.TripStatusManager;
import com.dorribex.lib.models.ActivityFormatter.ActivityData;
import com.dorribex.lib.models.createtrip.Coordinates;
import com.dorribex.lib.models.createtrip.DorriBexCreateTrip;
import com.dorribex.lib.models.tripsummary.DorriBexTripSummary;
import com.dorribex.lib.models.tripsummary.Route;
import com.dorribex.lib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage class for trips
 */
public final class OfflineTripDatabase extends SQLiteOpenHelper {
    /**
     * Lazily created in getInstance; the Context passed on the first call is the one the helper
     * keeps, and later calls ignore their argument.
     */
    private static OfflineTripDatabase              instance;
    /**
     * Set by openWritableDatabase and closed by closeDatabase, and shared by all methods of the
     * one instance. getRoutePoints and getLastRecordedAt never open it, so they read through
     * whatever handle a caller such as getTripSummary has already opened.
     */
    private SQLiteDatabase db;

    /**
     * Getting singleton instance
     *
     * @param  context application context
     * @return         instance
     */
    public static synchronized OfflineTripDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineTripDatabase(context);
        }
        return instance;
    }

    /**
     * @param context applicaiton context
     */
    private OfflineTripDatabase(Context context) {
        // Database file "offlineTrip" at schema version 1 with the default cursor factory; raising
        // the version number makes the framework run onUpgrade.
        super(context, "offlineTrip", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Flags are stored as the text "true" or "false" and read back with Boolean.parseBoolean,
        // which gives false for null or any other text. Distance and duration also sit in TEXT
        // columns, so SQLite keeps the numbers written by updateTripDistanceAndDuration as text,
        // and getDouble/getLong convert them back on read. trip_id has no unique constraint, so
        // one id can appear in several rows.
        db.execSQL("CREATE TABLE local_trip ( _id INTEGER PRIMARY KEY AUTOINCREMENT, trip_id TEXT NOT NULL, user_id TEXT NOT NULL, is_started TEXT NOT NULL, is_ended TEXT NOT NULL, is_deleted TEXT NOT NULL, is_paused TEXT NOT NULL,created_at TEXT NOT NULL, updated_at TEXT NOT NULL, distance_covered TEXT  NOT NULL, duration TEXT NOT NULL,location_id TEXT, trip_started_at TEXT, trip_ended_at TEXT, trip_status TEXT, sync TEXT  ) ");
        // Each point row carries its trip_id so that points can be selected or deleted per trip;
        // latitude, longitude and altitude are stored as text and read back as doubles.
        db.execSQL("CREATE TABLE route_location ( _id INTEGER PRIMARY KEY AUTOINCREMENT, activity TEXT NOT NULL, altitude TEXT NOT NULL, location_id TEXT NOT NULL, trip_id TEXT NOT NULL, recorded_at TEXT NOT NULL, lat TEXT NOT NULL, lng TEXT NOT NULL  ) ");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored trip and point, then onCreate recreates the tables
        // empty.
        db.execSQL("DROP TABLE IF EXISTS local_trip");
        db.execSQL("DROP TABLE IF EXISTS route_location");
        // Create tables again
        onCreate(db);
    }

    /**
     * Open database in write mode
     */
    private void openWritableDatabase() {
        // getWritableDatabase creates the file or runs onCreate/onUpgrade on first use, so any
        // method that calls this can trigger schema setup.
        db = this.getWritableDatabase();
    }

    /**
     * Delete all trips
     */
    public void clearAll() {
        try {
            // Empties both tables but keeps the schema; any failure is ignored and the caller gets
            // no signal.
            openWritableDatabase();
            db.delete("local_trip", null, null);
            db.delete("route_location", null, null);
            closeDatabase();
        } catch (Exception e) {
        }
    }

    /**
     * Delete trip with the given id
     *
     * @param tripId id
     */
    public void deleteTrip(String tripId) {
        try {
            openWritableDatabase();
            // Removes every trip row with this id, and the next statement removes that trip's
            // route points; each delete runs as its own statement, and errors are swallowed.
            db.delete("local_trip", "trip_id = ? ", new String[] {
                            tripId
                    });
            db.delete("route_location", "trip_id = ? ",
                    new String[] {
                            tripId
                    });
            closeDatabase();
        } catch (Exception e) {
        }
    }

    /**
     * Updating trip distance and duration
     *
     * @param tripId   id
     * @param duration duration
     * @param distance total distance
     * @throws WrappedException
     */
    public void updateTripDistanceAndDuration(String tripId, long duration, double distance)
            throws WrappedException {
        try {
            openWritableDatabase();

            ContentValues values = new ContentValues();
            // Overwrites rather than adds: the caller passes running totals, and every row with
            // this id receives them.
            values.put("distance_covered", distance);
            values.put("duration", duration);
            db.update("local_trip", values, "trip_id = ? ",
                    new String[] {
                            tripId
                    });

            closeDatabase();
        } catch (Exception e) {
            // Wraps any failure, so callers must handle it, unlike the read methods, which return
            // defaults.
            throw new WrappedException(e);
        }
    }

    /**
     * Saving new trip to dababase
     *
     * @param userId user id
     * @param tripId trip id
     * @throws WrappedException
     */
    public void insertTrip(String userId, String tripId) throws WrappedException {
        try {
            openWritableDatabase();

            // One timestamp is used for both created_at and updated_at, so a new row starts with
            // equal values.
            String time = TimeUtils.getCurrentTime();

            ContentValues values = new ContentValues();
            values.put("trip_id", tripId);
            values.put("user_id", userId);
            // A new trip starts with every flag false and status "created"; only updateTripStatus
            // flips these later.
            values.put("is_started", "false");
            values.put("is_ended", "false");
            values.put("is_deleted", "false");
            values.put("is_paused", "false");
            values.put("created_at", time);
            values.put("updated_at", time);
            // Counters start at "0", so getTripSummary and the unsynced queries read 0 rather than
            // null before any totals are written.
            values.put("distance_covered", "0");
            values.put("duration", "0");
            values.put("trip_status", "created");
            // Starts in the not-synced state, which hasNotSyncedTrip matches; the unsynced-trip
            // queries pick the row up only after updateSyncStatus moves it to the initiated or
            // in-progress value.
            values.put("sync", SyncStatus.NOT_SYNC.getValue());

            // There is no existence check, so inserting the same tripId twice leaves two rows, and
            // the per-trip reads keep whichever row they visit last.
            db.insert("local_trip", null, values);

            closeDatabase();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Insert route location points into local database
     *
     * @param tripId     trip id
     * @param locationId location id
     * @param location   location
     * @param activity   activity
     * @param recordedAt recorded at
     * @throws WrappedException
     */
    public void insertRoutePoint(String tripId, String locationId, Location location,
                                 ActivityData activity, String recordedAt) throws WrappedException {
        try {
            openWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("trip_id", tripId);
            // A null location or activity causes an exception on these reads, which is rethrown as
            // WrappedException and leaves no row inserted.
            values.put("lat", location.getLatitude());
            values.put("lng", location.getLongitude());
            // Activity is stored in its toString form, and getRoutePoints returns that same text.
            values.put("activity", activity.toString());
            values.put("altitude", location.getAltitude());
            values.put("location_id", locationId);
            values.put("recorded_at", recordedAt);

            db.insert("route_location", null, values);
            closeDatabase();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * @param tripId id
     * @return API create trip object
     */
    public DorriBexCreateTrip getCreateTrip(String tripId) {

        // A fresh empty object is returned when no row matches or any error occurs, so callers
        // cannot tell a missing trip apart by nullness.
        DorriBexCreateTrip createTrip = new DorriBexCreateTrip();
        try {
            openWritableDatabase();
            // Selects all columns; if several rows share the id, the loop below overwrites the
            // fields so that the last row read wins.
            Cursor cursor = db.query("local_trip", null, "trip_id = ? ", new String[] {tripId}, null, null, null, null);

            if (!(cursor == null) && !(cursor.getCount() == 0)) {
                if (cursor.moveToFirst()) {
                    do {
                        String created = cursor.getString(cursor.getColumnIndex("created_at"));
                        createTrip.setCreated_at(created);
                        String id = cursor.getString(cursor.getColumnIndex("trip_id"));
                        createTrip.setId(id);
                        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                        createTrip.setUser_id(userId);
                        String isDeleted = cursor.getString(cursor.getColumnIndex("is_deleted"));
                        createTrip.setIs_deleted(Boolean.parseBoolean(isDeleted));
                        String isEnded = cursor.getString(cursor.getColumnIndex("is_ended"));
                        createTrip.setIs_ended(Boolean.parseBoolean(isEnded));
                        String isPaused = cursor.getString(cursor.getColumnIndex("is_paused"));
                        createTrip.setIs_paused(Boolean.parseBoolean(isPaused));
                        String isStarted = cursor.getString(cursor.getColumnIndex("is_started"));
                        createTrip.setIs_started(Boolean.parseBoolean(isStarted));
                        String updated = cursor.getString(cursor.getColumnIndex("updated_at"));
                        createTrip.setUpdated_at(updated);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return createTrip;
    }

    /**
     * Closes database
     */
    public void closeDatabase() {
        // The field stays assigned after closing, and the next openWritableDatabase call replaces
        // it.
        if (db != null) {
            db.close();
        }
    }


    /**
     * Update sync status
     *
     * @param tripId     id
     * @param syncStatus status
     */
    public void updateSyncStatus(String tripId, String syncStatus) {
        try {
            openWritableDatabase();
            // Value to update
            ContentValues values = new ContentValues();
            // Writes the given text as is; only values equal to a SyncStatus value are matched by
            // hasNotSyncedTrip and the unsynced-trip queries.
            values.put("sync", syncStatus);
            // Executing update query
            db.update("local_trip", values, "trip_id = ? ",
                    new String[] {
                            tripId
                    });

            closeDatabase();
        } catch (Exception e) {
        }
    }


    /**
     * @return all stored trips
     */
    public DorriBexTrip getActiveTrips() {
        // Returns every stored trip whatever its flags, including ended and deleted ones; if an
        // error occurs mid-read, the trips gathered so far are still wrapped and returned.
        List<ActiveTrips> trips = new ArrayList<>();
        try {
            openWritableDatabase();
            Cursor cursor = db.query("local_trip", null, null, null, null, null, null, null);

            if (!(cursor == null) && !(cursor.getCount() == 0)) {
                if (cursor.moveToFirst()) {
                    do {
                        ActiveTrips trip = new ActiveTrips();
                        String tripId = cursor.getString(cursor.getColumnIndex("trip_id"));
                        trip.setTripId(tripId);
                        String isStarted = cursor.getString(cursor.getColumnIndex("is_started"));
                        trip.setStarted(Boolean.parseBoolean(isStarted));
                        String isPaused = cursor.getString(cursor.getColumnIndex("is_paused"));
                        trip.setPaused(Boolean.parseBoolean(isPaused));
                        String isEnded = cursor.getString(cursor.getColumnIndex("is_ended"));
                        trip.setEnded(Boolean.parseBoolean(isEnded));
                        String isDeleted = cursor.getString(cursor.getColumnIndex("is_deleted"));
                        trip.setDeleted(Boolean.parseBoolean(isDeleted));
                        String createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
                        trip.setCreatedAt(createdAt);
                        String updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
                        trip.setUpdatedAt(updatedAt);
                        // The sync state is passed on as the raw stored text, not as a SyncStatus.
                        String syncStatus = cursor.getString(cursor.getColumnIndex("sync"));
                        trip.setSyncStatus(syncStatus);

                        trips.add(trip);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return new DorriBexTrip(trips);
    }


    /**
     * Get last time location data was updated
     *
     * @param tripId id
     * @return DateTime
     */
    public String getLastRecordedAt(String tripId) {
        // Stays null when the trip has no points or the query fails.
        String lastRecordedAt = null;
        try {
            // Queries through the db field without opening it, so it needs a handle opened by the
            // caller; getTripSummary calls it while its own query keeps the database open, and
            // this method leaves the handle open.
            Cursor cursor = db.query("route_location", null,
                    "trip_id = ? ", new String[] {
                            tripId
                    }, null, null, null, null);

            if (!(cursor == null) && !(cursor.getCount() == 0)) {
                // moveToLast positions on the final row in the query's order, and the following
                // moveToNext returns false, so the body runs once and yields that row's
                // recorded_at.
                if (cursor.moveToLast()) {
                    do {
                        lastRecordedAt =
                                cursor.getString(cursor.getColumnIndex("recorded_at"));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return lastRecordedAt;
    }

    /**
     * Fetching trips that are started, not paused and not ended
     *
     * @return list of trips
     */
    public List<ActiveTrips> getOngoingTrips() {
        List<ActiveTrips> trips = new ArrayList<>();
        try {
            openWritableDatabase();
            // Matches the stored text: a trip after START, or after PAUSE then RESUME, is listed,
            // while a paused or stopped trip is not; a freshly inserted trip is excluded because
            // is_started is still "false".
            Cursor cursor = db.query("local_trip", null, "is_started = ? AND is_paused = ? AND is_ended = ? ",
                    new String[] {
                            "true", "false", "false"
                    }, null, null, null, null);

            if (!(cursor == null) && !(cursor.getCount() == 0)) {
                if (cursor.moveToFirst()) {
                    do {
                        // Unlike getActiveTrips and getTrip, this copy leaves the sync state off
                        // the returned objects.
                        ActiveTrips trip = new ActiveTrips();
                        String tripId = cursor.getString(cursor.getColumnIndex("trip_id"));
                        trip.setTripId(tripId);
                        String isStarted = cursor.getString(cursor.getColumnIndex("is_started"));
                        trip.setStarted(Boolean.parseBoolean(isStarted));
                        String isPaused = cursor.getString(cursor.getColumnIndex("is_paused"));
                        trip.setPaused(Boolean.parseBoolean(isPaused));
                        String isEnded = cursor.getString(cursor.getColumnIndex("is_ended"));
                        trip.setEnded(Boolean.parseBoolean(isEnded));
                        String isDeleted = cursor.getString(cursor.getColumnIndex("is_deleted"));
                        trip.setDeleted(Boolean.parseBoolean(isDeleted));
                        String createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
                        trip.setCreatedAt(createdAt);
                        String updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
                        trip.setUpdatedAt(updatedAt);
                        trips.add(trip);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return trips;
    }

    /**
     * Fetching the route points of a trip
     *
     * @return list of route points
     */
    public List getRoutePoints(String tripId) {
        // Returns an empty list for an unknown trip or on error; the raw List return type holds
        // Route objects.
        List<Route> routePoints = new ArrayList<>();
        try {
            // Has the same precondition as getLastRecordedAt: it relies on the db field already
            // being open and leaves it open.
            Cursor cursor = db.query("route_location", null, "trip_id = ? "
                    , new String[]{tripId}, null, null, null, null);

            if (!(cursor == null) && !(cursor.getCount() == 0)) {
                if (cursor.moveToFirst()) {
                    do {
                        Route route = new Route();
                        String activity = cursor.getString(cursor.getColumnIndex("activity"));
                        route.setActivity(activity);
                        double altitude = cursor.getDouble(cursor.getColumnIndex("altitude"));
                        route.setAltitude(altitude);
                        String recordedAt = cursor.getString(cursor.getColumnIndex("recorded_at"));
                        route.setRecorded_at(recordedAt);
                        Coordinates coordinates = new Coordinates();
                        List<Double> coordinatesList = new ArrayList<>();
                        // Coordinates go in GeoJSON order, longitude first, with type "Point"; a
                        // point stored at lat 12.5, lng 77.6 becomes [77.6, 12.5].
                        coordinatesList.add(cursor.getDouble(cursor.getColumnIndex("lng")));
                        coordinatesList.add(cursor.getDouble(cursor.getColumnIndex("lat")));
                        coordinates.setCoordinates(coordinatesList);
                        coordinates.setType("Point");
                        route.setCoordinates(coordinates);
                        routePoints.add(route);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception e){
        }
        return routePoints;
    }

    /**
     * Reads one trip, including its raw sync text, into an ActiveTrips object; an unknown id or a
     * failure yields an empty object, and if several rows share the id, the last one read wins.
     */
    public ActiveTrips getTrip(String tripId){
        ActiveTrips trip = new ActiveTrips();
        try {
            openWritableDatabase();
            Cursor cursor = db.query("local_trip", null, "trip_id = ? "
                    , new String[]{tripId}, null, null, null, null);

            if (!(cursor == null) && !(cursor.getCount() == 0)) {
                if (cursor.moveToFirst()) {
                    do {
                        String storedTripId = cursor.getString(cursor.getColumnIndex("trip_id"));
                        trip.setTripId(storedTripId);
                        String isStarted = cursor.getString(cursor.getColumnIndex("is_started"));
                        trip.setStarted(Boolean.parseBoolean(isStarted));
                        String isPaused = cursor.getString(cursor.getColumnIndex("is_paused"));
                        trip.setPaused(Boolean.parseBoolean(isPaused));
                        String isEnded = cursor.getString(cursor.getColumnIndex("is_ended"));
                        trip.setEnded(Boolean.parseBoolean(isEnded));
                        String isDeleted = cursor.getString(cursor.getColumnIndex("is_deleted"));
                        trip.setDeleted(Boolean.parseBoolean(isDeleted));
                        String createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
                        trip.setCreatedAt(createdAt);
                        String updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
                        trip.setUpdatedAt(updatedAt);
                        String syncStatus = cursor.getString(cursor.getColumnIndex("sync"));
                        trip.setSyncStatus(syncStatus);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return trip;
    }

    /**
     * Fetching ended trips whose sync was initiated or is in progress
     *
     * @return list of trips
     */
    public List getUnsyncedEndedTrips() {
        List<TripStatusManager> trips = new ArrayList<>();
        try {
            openWritableDatabase();
            // Selects ended trips whose sync is SYNC_INITIATED or SYNC_IN_PROCESS; an ended row
            // still marked NOT_SYNC, or holding any other text, is skipped.
            Cursor cursor = db.query("local_trip", null, "is_ended = ? AND (sync = ? OR sync = ? ) "
                    , new String[]{
                    "true", SyncStatus.SYNC_INITIATED.getValue(), SyncStatus.SYNC_IN_PROCESS.getValue()
            }, null, null, null, null);

            if (!(cursor == null) && !(cursor.getCount() == 0)) {
                if (cursor.moveToFirst()) {
                    do {
                        TripStatusManager trip = new TripStatusManager();
                        String tripId = cursor.getString(cursor.getColumnIndex("trip_id"));
                        trip.setTripId(tripId);
                        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                        trip.setUserId(userId);
                        String createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
                        trip.setCreatedAt(createdAt);
                        String updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
                        trip.setUpdatedAt(updatedAt);
                        String locationId = cursor.getString(cursor.getColumnIndex("location_id"));
                        // The location_id column is copied into the notes field of
                        // TripStatusManager.
                        trip.setNotes(locationId);
                        String tripStartedAt = cursor.getString(cursor.getColumnIndex("trip_started_at"));
                        trip.setTripStartedAt(tripStartedAt);
                        String tripEndedAt = cursor.getString(cursor.getColumnIndex("trip_ended_at"));
                        trip.setTripEndedAt(tripEndedAt);
                        // Distance and duration come back as numbers from TEXT columns; the "0"
                        // written by insertTrip reads as 0.
                        double distance = cursor.getDouble(cursor.getColumnIndex("distance_covered"));
                        trip.setDistance(distance);
                        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                        trip.setDuration(duration);
                        trips.add(trip);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                closeDatabase();
            }
        } catch (Exception e) {
        }
        return trips;
    }

    /**
     * Fetching the given trip if it has ended and its sync was initiated or is in progress
     *
     * @return trip
     */
    public TripStatusManager getUnsyncedTrip(String tripId) {
        // Uses the same filter as getUnsyncedEndedTrips, narrowed to one id; a trip that has not
        // ended or is in another sync state yields an empty TripStatusManager, not null.
        TripStatusManager trip = new TripStatusManager();
        try {
            openWritableDatabase();
            Cursor cursor = db.query("local_trip", null, "trip_id = ? AND is_ended = ? AND (sync = ? OR sync = ? ) "
                    , new String[]{
                    tripId, "true", SyncStatus.SYNC_INITIATED.getValue(), SyncStatus.SYNC_IN_PROCESS.getValue()
            }, null, null, null, null);

            if (!(cursor == null) && !(cursor.getCount() == 0)) {
                if (cursor.moveToFirst()) {
                    do {
                        String storedTripId = cursor.getString(cursor.getColumnIndex("trip_id"));
                        trip.setTripId(storedTripId);
                        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                        trip.setUserId(userId);
                        String createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
                        trip.setCreatedAt(createdAt);
                        String updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
                        trip.setUpdatedAt(updatedAt);
                        String locationId = cursor.getString(cursor.getColumnIndex("location_id"));
                        trip.setNotes(locationId);
                        String tripStartedAt = cursor.getString(cursor.getColumnIndex("trip_started_at"));
                        trip.setTripStartedAt(tripStartedAt);
                        String tripEndedAt = cursor.getString(cursor.getColumnIndex("trip_ended_at"));
                        trip.setTripEndedAt(tripEndedAt);
                        double distance = cursor.getDouble(cursor.getColumnIndex("distance_covered"));
                        trip.setDistance(distance);
                        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                        trip.setDuration(duration);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                closeDatabase();
            }
        } catch (Exception e) {
        }
        return trip;
    }

    /**
     * @param tripId id
     * @return true if a trip is not synced
     */
    public boolean hasNotSyncedTrip(String tripId) {
        // False when the trip is missing, when its sync is anything other than "not_synced", or on
        // error.
        boolean has = false;
        try {
            openWritableDatabase();
            Cursor cursor = db.query("local_trip", null, "trip_id = ? AND sync = ?  ",
                    new String[] {tripId, SyncStatus.NOT_SYNC.getValue()}, null,
                    null, null, null);

            if (!(cursor == null) && !(cursor.getCount() == 0)) {
                has = true;
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return has;
    }

    /**
     * @param tripId id
     * @return true if the trip has ended
     */
    public boolean isTripEnded(String tripId) {
        boolean exist = false;
        try {
            openWritableDatabase();
            // SQLite column names are case-insensitive, so IS_ENDED matches is_ended; this is true
            // only after STOP or FORCE_STOP has been recorded.
            Cursor cursor = db.query("local_trip", null, "trip_id = ? AND IS_ENDED = ? ", new String[]{
                    tripId, "true"
            }, null, null, null, null);

            if (!(cursor == null) && !(cursor.getCount() == 0)) {
                exist = true;
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return exist;
    }

    /**
     * @param tripId id
     * @return true if the trip exists
     */
    public boolean tripExists(String tripId) {
        // Any number of matching rows gives true; an error gives false, the same as a missing
        // trip.
        boolean exist = false;
        try {
            openWritableDatabase();
            Cursor cursor = db.query("local_trip", null, "trip_id = ? ", new String[]{
                    tripId
            }, null, null, null, null);

            if (!(cursor == null) && !(cursor.getCount() == 0)) {
                exist = true;
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return exist;
    }

    /**
     * Updates the trip flags and status for the given action
     *
     * @param tripId     id
     * @param tripAction action done on the trip
     * @param actionDate time of the action
     * @throws WrappedException
     */
    public void updateTripStatus(String tripId, DorriBexTrackingMode.TripAction tripAction, String actionDate)
            throws WrappedException {
        try {
            openWritableDatabase();
            ContentValues values = new ContentValues();
            // At most one branch runs per action; an action not listed here leaves the flags and
            // trip_status untouched, and only updated_at changes.
            if (tripAction.equals(DorriBexTrackingMode.TripAction.START)) {
                // START sets the start flag and time; is_paused keeps its value, which insertTrip
                // set to false.
                values.put("is_started", "true");
                values.put("trip_started_at", actionDate);
                values.put("trip_status", "ongoing");
            } else if (tripAction.equals(DorriBexTrackingMode.TripAction.PAUSE)) {
                // PAUSE and RESUME only toggle is_paused, and trip_status stays "ongoing" for
                // both, so the pause state shows only through the flag.
                values.put("is_paused", "true");
                values.put("trip_status", "ongoing");
            } else if (tripAction.equals(DorriBexTrackingMode.TripAction.RESUME)) {
                values.put("is_paused", "false");
                values.put("trip_status", "ongoing");
            } else if (tripAction.equals(DorriBexTrackingMode.TripAction.FORCE_STOP)
                    || tripAction.equals(DorriBexTrackingMode.TripAction.STOP)) {
                // STOP and FORCE_STOP are stored identically: the ended flag, the end time and the
                // status "completed".
                values.put("is_ended", "true");
                values.put("trip_ended_at", actionDate);
                values.put("trip_status", "completed");
            }
            // Every action, listed or not, stamps updated_at with the caller's actionDate rather
            // than the current time.
            values.put("updated_at", actionDate);
            // If no row has this id, the update changes nothing and raises no error.
            db.update("local_trip", values, "trip_id = ? ", new String[]{
                    tripId
            });

            closeDatabase();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Builds the summary of a stored trip and passes it to the callback
     *
     * @param tripId   id
     * @param callback result callback
     */
    public void getTripSummary(String tripId, DorriBexTripSummaryCallback callback) {
        // Delivers its result only through the callback: onSuccess with the filled summary,
        // onFailure with a not-found error when no row matches, or onFailure with an unknown error
        // when an exception is thrown.
        DorriBexTripSummary tripSummary = new DorriBexTripSummary();
        try {
            openWritableDatabase();
            Cursor cursor = db.query("local_trip", null, "trip_id = ? ", new String[]{
                    tripId
            }, null, null, null, null);

            if (!(cursor == null) && !(cursor.getCount() == 0)) {
                if (cursor.moveToFirst()) {
                    do {
                        // Runs while this method's handle is open, which getRoutePoints needs, and
                        // runs once per matching row.
                        List<Route> routePoints = getRoutePoints(tripId);

                        tripSummary.setRoute(routePoints);

                        String isEndedValue = cursor.getString(cursor.getColumnIndex("is_ended"));
                        Boolean isEnded = Boolean.parseBoolean(isEndedValue);
                        String isPausedValue = cursor.getString(cursor.getColumnIndex("is_paused"));
                        Boolean isPaused = Boolean.parseBoolean(isPausedValue);
                        String isStartedValue = cursor.getString(cursor.getColumnIndex("is_started"));
                        Boolean isStarted = Boolean.parseBoolean(isStartedValue);

                        // Also reads through the open handle and returns null when the trip has no
                        // points yet.
                        String lastRecordedAt = getLastRecordedAt(tripId);
                        // Example: a stored duration of 600 and a difference of 45 from
                        // getTimeDifference give 645; a trip that is paused, ended, never started
                        // or without points reports the stored 600.
                        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                        // A running trip also counts the time since its last recorded point
                        if (lastRecordedAt != null && isStarted  && !isPaused && !isEnded )
                            duration += TimeUtils.getTimeDifference(TimeUtils.getCurrentTime(), lastRecordedAt);
                        tripSummary.setDuration(duration);

                        double distance = cursor.getDouble(cursor.getColumnIndex("distance_covered"));
                        tripSummary.setDistance_covered(distance);

                        tripSummary.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));

                        String status = cursor.getString(cursor.getColumnIndex("trip_status"));
                        tripSummary.setTrip_status(status);

                        String id = cursor.getString(cursor.getColumnIndex("trip_id"));
                        tripSummary.setTrip_id(id);

                        // The local summary always leaves project_id null.
                        tripSummary.setProject_id(null);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                closeDatabase();
                // The callback runs on the calling thread after the cursor and database are
                // closed.
                callback.onSuccess(tripSummary);
            } else {
                cursor.close();
                closeDatabase();
                // Zero matching rows maps to the not-found error rather than to an empty summary.
                callback.onFailure(ErrorFactory.tripNotFoundError());
            }
        } catch (Exception e) {
            callback.onFailure(ErrorFactory.unknownError());
        }
    }

    /**
     * Sync states of a stored trip
     */
    public enum SyncStatus {
        /**
         * These strings are what the sync column stores and what the queries compare against, so
         * changing one makes existing rows stop matching.
         */
        NOT_SYNC("not_synced"),
        SYNC_INITIATED("sync_initiated"),
        SYNC_IN_PROCESS("sync_in_progress");

        String value;

        SyncStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
