/*
 * Keeps location payloads as JSON text in SQLite, one row per location id, and hands them out in
 * the order they were queued. save adds or replaces a payload, getPendingLocations reads a bounded
 * batch, and remove deletes a payload by id so the next batch moves on; clearAll empties the
 * queue. save wraps a failure in WrappedException so the caller learns the payload was not queued.
 * The other methods swallow failures and fall back to doing nothing or returning an empty list.
 * The data methods are synchronized on the single shared instance.
 */
package com.dorribex.lib.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.models.ActivityFormatter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of location payloads waiting to be published, keyed by their location_id. A payload
 * stays until a delivered publish removes it. Each public method opens the writable database and
 * closes it again before returning.
 */
public final class LocationStore extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static LocationStore instance;
    private SQLiteDatabase database;
    private static final String DATABASE_NAME = "offlineLocation";
    private static final int DATABASE_VERSION = 1;

    // Table and column names of the location queue
    private static final class LocationEntry {
        static final String TABLE_NAME = "pending_locations";
        static final String COLUMN_NAME_LOCATION_ID = "location_id";
        static final String COLUMN_NAME_PAYLOAD = "payload";
        /**
         * The UNIQUE location_id is what lets save replace an earlier payload, and _id gives the
         * queue order.
         */
        static final String SQL_CREATE_ENTRIES = "CREATE TABLE pending_locations ( _id INTEGER PRIMARY KEY AUTOINCREMENT, location_id TEXT NOT NULL UNIQUE, payload TEXT NOT NULL ) ";
        static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS pending_locations";
    }

    private LocationStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized LocationStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocationStore(context);
        }
        return instance;
    }

    private void openDatabase() {
        database = getWritableDatabase();
    }

    /**
     * A payload saved again under the same id replaces the earlier one.
     */
    public synchronized void save(String locationId, JSONObject payload) throws WrappedException {
        try {
            openDatabase();
            ContentValues values = new ContentValues();
            values.put(LocationEntry.COLUMN_NAME_LOCATION_ID, locationId);
            // The payload is kept as JSON text and parsed back into a new JSONObject on read. A
            // null payload throws here and reaches the caller as a WrappedException.
            values.put(LocationEntry.COLUMN_NAME_PAYLOAD, payload.toString());
            // SQLite's REPLACE deletes the conflicting row and inserts a new one, and that row
            // takes a new, larger _id. Example: a is saved with _id 1 and b with _id 2; saving a
            // again gives it _id 3, so the queue order becomes b, then a.
            database.insertWithOnConflict(LocationEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            closeDatabase();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public synchronized void remove(String locationId) {
        try {
            openDatabase();
            // Uses a bound argument; an id that is not queued deletes nothing and is not an error.
            database.delete(LocationEntry.TABLE_NAME, LocationEntry.COLUMN_NAME_LOCATION_ID + " = ? ", new String[]{locationId});
            closeDatabase();
        } catch (Exception e) {
        }
    }

    /**
     * Oldest first, at most ActivityFormatter.limit payloads. An empty queue or a failure gives an
     * empty list.
     */
    public synchronized List<JSONObject> getPendingLocations() {
        List<JSONObject> results = new ArrayList<>();
        try {
            openDatabase();
            // Sorts by _id and applies the limit, so with a limit of 50 and 120 queued rows this
            // returns the 50 with the lowest _id. Removing those after delivery lets the next call
            // return the following 50.
            Cursor cursor = database.query(LocationEntry.TABLE_NAME, null, null, null, null, null,
                    "_id ASC", String.valueOf(ActivityFormatter.limit));
            if (cursor.moveToFirst()) {
                do {
                    // A payload that fails to parse throws, which ends the loop; the list then
                    // holds only the rows read before it.
                    results.add(new JSONObject(cursor.getString(cursor.getColumnIndex(LocationEntry.COLUMN_NAME_PAYLOAD))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
        }
        return results;
    }

    public synchronized void clearAll() {
        try {
            openDatabase();
            // Deletes every queued payload, delivered or not.
            database.delete(LocationEntry.TABLE_NAME, null, null);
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
        db.execSQL(LocationEntry.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops every queued payload.
        db.execSQL(LocationEntry.SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}
