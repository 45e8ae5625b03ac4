/*
 * Keeps trip events in a local SQLite table and reads them back per trip as Events objects. A
 * single shared helper comes from getInstance. Each public operation opens the writable database
 * into the shared database field, runs one insert, delete or query, and then closes it.
 * insertEvent fills in the generated id, the fixed source and version, the prefixed type and the
 * timestamp itself. Only insert failures reach the caller, as WrappedException, while the clear
 * and read methods catch every exception and return normally.
 */
package com.dorribex.lib.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.models.ActivityFormatter;
import com.dorribex.lib.models.gettrip.Events;
import com.dorribex.lib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public final class OfflineEventDb extends SQLiteOpenHelper {
    /**
     * Process-wide helper, created once by getInstance and never reset.
     */
    private static OfflineEventDb instance;
    /**
     * Set by openDatabase at the start of each operation and closed at its end, and every method
     * reads this field rather than a local handle.
     */
    private SQLiteDatabase database;
    private static final String DATABASE_NAME = "offlineEvent";
    /**
     * Raising this triggers onUpgrade, which drops and recreates the table and discards all stored
     * events.
     */
    private static final int DATABASE_VERSION = 1;

    // Table and column names of the offline trip event store
    private static final class EventEntry {
        static final String TABLE_NAME = "local_trip_events";
        static final String COLUMN_NAME_EVENT_ID = "event_id";
        static final String COLUMN_NAME_TRIP_ID = "trip_id";
        static final String COLUMN_NAME_USER_ID = "user_id";
        static final String COLUMN_NAME_LOCATION_ID = "location_id";
        static final String COLUMN_NAME_EVENT_SOURCE = "event_source";
        static final String COLUMN_NAME_EVENT_VERSION = "event_version";
        static final String COLUMN_NAME_EVENT_TYPE = "event_type";
        static final String COLUMN_NAME_CREATED_AT = "created_at";
        /**
         * _id is the internal row key and event_id holds the generated id given to Events.
         * location_id is the only nullable column.
         */
        static final String SQL_CREATE_ENTRIES = "CREATE TABLE local_trip_events ( _id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT NOT NULL, trip_id TEXT NOT NULL, user_id TEXT NOT NULL, location_id TEXT, event_source TEXT NOT NULL, event_version TEXT NOT NULL, event_type TEXT NOT NULL, created_at TEXT NOT NULL  ) ";
        static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS local_trip_events";
    }

    private OfflineEventDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two first calls cannot build two helpers. After the first call, the
     * context passed in is ignored.
     */
    public static synchronized OfflineEventDb getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineEventDb(context);
        }
        return instance;
    }

    private void openDatabase() {
        database = getWritableDatabase();
    }

    public void clearAll(){
        try {
            openDatabase();
            database.delete(EventEntry.TABLE_NAME, null, null);
            closeDatabase();
        } catch (Exception e) {
        }
    }

    public void clearTripEvents(String tripId){
        try {
            openDatabase();
            // Only rows whose trip_id equals tripId are deleted, and the id is bound as an
            // argument rather than placed into the SQL text.
            database.delete(EventEntry.TABLE_NAME, EventEntry.COLUMN_NAME_TRIP_ID + " = ? ", new String[]{tripId});
            closeDatabase();
        } catch (Exception e) {
        }
    }

    public void insertEvent(String userId, String tripId, String locationId, String eventType) throws WrappedException {
        try {
            openDatabase();
            ContentValues values = new ContentValues();
            values.put(EventEntry.COLUMN_NAME_EVENT_ID, ActivityFormatter.generateId());
            values.put(EventEntry.COLUMN_NAME_TRIP_ID, tripId);
            values.put(EventEntry.COLUMN_NAME_USER_ID, userId);
            // A null location is left out of the values, so the column stays NULL for that row.
            if(locationId != null) {
                values.put(EventEntry.COLUMN_NAME_LOCATION_ID, locationId);
            }
            values.put(EventEntry.COLUMN_NAME_EVENT_SOURCE, "dorribex:trip");
            values.put(EventEntry.COLUMN_NAME_EVENT_VERSION, "1.0");
            // The stored type carries a prefix, so "start" is saved as "dorribex:trip:start".
            values.put(EventEntry.COLUMN_NAME_EVENT_TYPE, "dorribex:trip:" + eventType);
            values.put(EventEntry.COLUMN_NAME_CREATED_AT, TimeUtils.getCurrentTime());

            database.insert(EventEntry.TABLE_NAME, null, values);
            closeDatabase();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * The query has no ORDER BY, so rows come back in whatever order SQLite yields them. The raw
     * List holds Events objects.
     */
    public List getTripEvents(String tripId) {
        List results = new ArrayList();
        Cursor cursor=null;
        try {
            openDatabase();
            cursor = database.query(EventEntry.TABLE_NAME, null,
                    EventEntry.COLUMN_NAME_TRIP_ID + " = ? ", new String[]{tripId}, null, null, null, null);
            // An empty or null result skips the loop and leaves results as an empty list.
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Events event = new Events();
                        event.setId(cursor.getString(cursor.getColumnIndex(EventEntry.COLUMN_NAME_EVENT_ID)));
                        event.setTrip_id(cursor.getString(cursor.getColumnIndex(EventEntry.COLUMN_NAME_TRIP_ID)));
                        event.setEvent_type(cursor.getString(cursor.getColumnIndex(EventEntry.COLUMN_NAME_EVENT_TYPE)));
                        event.setUser_id(cursor.getString(cursor.getColumnIndex(EventEntry.COLUMN_NAME_USER_ID)));
                        // A row saved without a location gives null here.
                        event.setUser_location_id(cursor.getString(cursor.getColumnIndex(EventEntry.COLUMN_NAME_LOCATION_ID)));
                        event.setCreated_at(cursor.getString(cursor.getColumnIndex(EventEntry.COLUMN_NAME_CREATED_AT)));

                        results.add(event);

                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            cursor.close();
            closeDatabase();

        } catch (Exception e) {
        }

        // If a step throws partway through, the events read before the failure are still returned.
        return results;
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EventEntry.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before recreating means any upward version change empties the store rather than
        // migrating rows.
        db.execSQL(EventEntry.SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}
