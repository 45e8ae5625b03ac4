/*
 * Holds one row per trip id with the last fix, the accumulated distance, the stored elapsed time,
 * the state and the time the current leg began. insertTrip starts a record, updateTrip overwrites
 * its measurement columns, and read turns a row back into a TripRecord for getTripRecord and
 * getAllTrips. Both writes build their columns in values, so they stamp the leg start the same
 * way. Writes wrap failures in WrappedException. Reads, checks and deletes swallow failures and
 * return an empty record, an empty list or false.
 */
package com.dorribex.lib.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.models.TripRecord;
import com.dorribex.lib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress of each trip on this device: last position, distance, elapsed time and state. Every
 * insert and update also restarts the record's current leg at "now"; TripRecord adds the time
 * since the leg started to the stored elapsed time, through both getStartTime and getMode. Each
 * public method opens the writable database and closes it again before returning.
 */
public final class SubscriptionDao extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static SubscriptionDao instance;
    private SQLiteDatabase database;
    private static final String DATABASE_NAME = "tripRecord";
    private static final int DATABASE_VERSION = 1;

    // Table and column names of the trip records
    private static final class RecordEntry {
        static final String TABLE_NAME = "trip_record";
        static final String COLUMN_NAME_TRIP_ID = "trip_id";
        static final String COLUMN_NAME_LATITUDE = "latitude";
        static final String COLUMN_NAME_LONGITUDE = "longitude";
        static final String COLUMN_NAME_SPEED = "speed";
        static final String COLUMN_NAME_DISTANCE = "distance";
        static final String COLUMN_NAME_ELAPSED_TIME = "elapsed_time";
        static final String COLUMN_NAME_STATE = "state";
        static final String COLUMN_NAME_LEG_STARTED_AT = "leg_started_at";
        /**
         * trip_id is UNIQUE, which gives insertTrip its replace behaviour; speed is an INTEGER
         * column and holds whole numbers only.
         */
        static final String SQL_CREATE_ENTRIES = "CREATE TABLE trip_record ( _id INTEGER PRIMARY KEY AUTOINCREMENT, trip_id TEXT NOT NULL UNIQUE, latitude REAL NOT NULL, longitude REAL NOT NULL, speed INTEGER NOT NULL, distance REAL NOT NULL, elapsed_time INTEGER NOT NULL, state TEXT NOT NULL, leg_started_at TEXT NOT NULL ) ";
        static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS trip_record";
    }

    private SubscriptionDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized SubscriptionDao getInstance(Context context) {
        if (instance == null) {
            instance = new SubscriptionDao(context);
        }
        return instance;
    }

    private void openDatabase() {
        database = getWritableDatabase();
    }

    /**
     * Builds the columns shared by insertTrip and updateTrip. trip_id is left out, so an update
     * cannot move a row to another trip.
     */
    private ContentValues values(Location location, double distance, long elapsedTime, TripRecord.TripState state) {
        ContentValues values = new ContentValues();
        values.put(RecordEntry.COLUMN_NAME_LATITUDE, location.getLatitude());
        values.put(RecordEntry.COLUMN_NAME_LONGITUDE, location.getLongitude());
        // The cast truncates toward zero, so a speed of 4.9 m/s is stored as 4.
        values.put(RecordEntry.COLUMN_NAME_SPEED, (int) location.getSpeed());
        values.put(RecordEntry.COLUMN_NAME_DISTANCE, distance);
        values.put(RecordEntry.COLUMN_NAME_ELAPSED_TIME, elapsedTime);
        values.put(RecordEntry.COLUMN_NAME_STATE, state.getValue());
        values.put(RecordEntry.COLUMN_NAME_LEG_STARTED_AT, TimeUtils.getCurrentTime());
        return values;
    }

    private TripRecord read(Cursor cursor) {
        TripRecord record = new TripRecord();
        record.setTripId(cursor.getString(cursor.getColumnIndex(RecordEntry.COLUMN_NAME_TRIP_ID)));
        record.setLatitude(cursor.getDouble(cursor.getColumnIndex(RecordEntry.COLUMN_NAME_LATITUDE)));
        record.setLongitude(cursor.getDouble(cursor.getColumnIndex(RecordEntry.COLUMN_NAME_LONGITUDE)));
        record.setSpeed(cursor.getInt(cursor.getColumnIndex(RecordEntry.COLUMN_NAME_SPEED)));
        record.setDistance(cursor.getDouble(cursor.getColumnIndex(RecordEntry.COLUMN_NAME_DISTANCE)));
        record.setElapsedTime(cursor.getLong(cursor.getColumnIndex(RecordEntry.COLUMN_NAME_ELAPSED_TIME)));
        // valueOf needs the stored text to equal a TripState constant name exactly. Text that does
        // not match throws IllegalArgumentException, which ends the read in the caller's catch.
        record.setState(TripRecord.TripState.valueOf(cursor.getString(cursor.getColumnIndex(RecordEntry.COLUMN_NAME_STATE))));
        String legStartedAt = cursor.getString(cursor.getColumnIndex(RecordEntry.COLUMN_NAME_LEG_STARTED_AT));
        // Both fields get the time of the last insert or update, not the time the trip was first
        // inserted.
        record.setStartTime(legStartedAt);
        record.setLegStartedAt(legStartedAt);
        return record;
    }

    /**
     * A new ONGOING record at the start location with no distance or time. A record already kept
     * for the trip is replaced.
     */
    public synchronized void insertTrip(String tripId, Location start) throws WrappedException {
        try {
            openDatabase();
            // Distance and elapsed time start at zero.
            ContentValues values = values(start, 0, 0, TripRecord.TripState.ONGOING);
            values.put(RecordEntry.COLUMN_NAME_TRIP_ID, tripId);
            // If a row already exists for this trip id, it is deleted and re-inserted. Its
            // distance and time go back to zero, its state goes back to ONGOING, and it gets a new
            // _id.
            database.insertWithOnConflict(RecordEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            closeDatabase();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public synchronized void updateTrip(String tripId, Location location, double distance, long elapsedTime, TripRecord.TripState state) throws WrappedException {
        try {
            openDatabase();
            // For an unknown trip id this updates no rows and is not an error; no row is created,
            // so insertTrip has to run first.
            database.update(RecordEntry.TABLE_NAME, values(location, distance, elapsedTime, state),
                    RecordEntry.COLUMN_NAME_TRIP_ID + " = ? ", new String[]{tripId});
            closeDatabase();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public synchronized boolean hasTrip(String tripId) {
        boolean exist = false;
        try {
            openDatabase();
            Cursor cursor = database.query(RecordEntry.TABLE_NAME, null,
                    RecordEntry.COLUMN_NAME_TRIP_ID + " = ? ", new String[]{tripId}, null, null, null, null);
            // Because trip_id is UNIQUE, the count is 0 or 1.
            exist = cursor.getCount() != 0;
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return exist;
    }

    /**
     * Never null: without a record for the trip, or on failure, the record has no trip id.
     */
    public synchronized TripRecord getTripRecord(String tripId) {
        // This empty record is what the caller gets back when no row matches or a step fails.
        TripRecord record = new TripRecord();
        try {
            openDatabase();
            Cursor cursor = database.query(RecordEntry.TABLE_NAME, null,
                    RecordEntry.COLUMN_NAME_TRIP_ID + " = ? ", new String[]{tripId}, null, null, null, null);
            if (cursor.moveToFirst()) {
                // Only the first row is read; the UNIQUE trip_id allows at most one.
                record = read(cursor);
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return record;
    }

    public synchronized List<TripRecord> getAllTrips() {
        List<TripRecord> results = new ArrayList<>();
        try {
            openDatabase();
            // No sort order is given, so the list comes in whatever order SQLite returns.
            Cursor cursor = database.query(RecordEntry.TABLE_NAME, null, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // If one row fails to read, the list keeps only the rows read before it.
                    results.add(read(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return results;
    }

    public synchronized void removeTrip(String tripId) {
        try {
            openDatabase();
            // A trip id with no row deletes nothing.
            database.delete(RecordEntry.TABLE_NAME, RecordEntry.COLUMN_NAME_TRIP_ID + " = ? ", new String[]{tripId});
            closeDatabase();
        } catch (Exception e) {
        }
    }

    public synchronized void clearAll() {
        try {
            openDatabase();
            // Deletes every trip's record.
            database.delete(RecordEntry.TABLE_NAME, null, null);
            closeDatabase();
        } catch (Exception e) {
        }
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RecordEntry.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards the progress of every trip.
        db.execSQL(RecordEntry.SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}
