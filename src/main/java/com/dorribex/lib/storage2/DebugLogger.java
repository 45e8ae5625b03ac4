/*
 * Keeps a text log of timestamped messages in one SQLite table, through a single helper instance
 * shared by the process. log reads the debug-logging flag from SessionStore on every call, so
 * turning the flag on or off affects the next message and needs no restart. log and clear are
 * synchronized on the instance, so their open, write and close steps do not interleave with each
 * other. Any schema version change drops the table and rebuilds it empty.
 */
package com.dorribex.lib.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.utils.TimeUtils;

/**
 * The library's debug log, kept in one table while debug logging is on (DorriBex.logger). Each
 * public method opens the writable database and closes it again before returning.
 */
public final class DebugLogger extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static DebugLogger instance;
    /**
     * Handle from the latest openDatabase, used by log and clear and closed by closeDatabase.
     */
    private SQLiteDatabase database;
    private SessionStore settings;
    private static final String DATABASE_NAME = "debugLog";
    private static final int DATABASE_VERSION = 1;

    // Table and column names of the debug log
    private static final class LogEntry {
        static final String TABLE_NAME = "debug_log";
        static final String COLUMN_NAME_MESSAGE = "message";
        static final String COLUMN_NAME_CREATED_AT = "created_at";
        /**
         * _id records insertion order, and both other columns reject null.
         */
        static final String SQL_CREATE_ENTRIES = "CREATE TABLE debug_log ( _id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT NOT NULL, created_at TEXT NOT NULL ) ";
        static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS debug_log";
    }

    private DebugLogger(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Fetched once here; its debug flag is read afresh on each log call.
        settings = SessionStore.getInstance(context);
    }

    public static synchronized DebugLogger getInstance(Context context) {
        if (instance == null) {
            instance = new DebugLogger(context);
        }
        return instance;
    }

    private void openDatabase() {
        database = getWritableDatabase();
    }

    /**
     * Stored only while debug logging is on. Failures are dropped, so logging never breaks the
     * caller.
     */
    public synchronized void log(String message) {
        if (!settings.isDebugLogging()) {
            return;
        }
        try {
            openDatabase();
            ContentValues values = new ContentValues();
            // String.valueOf turns a null message into the text "null", so the NOT NULL column
            // accepts it.
            values.put(LogEntry.COLUMN_NAME_MESSAGE, String.valueOf(message));
            // Stamped in the UTC format produced by TimeUtils.
            values.put(LogEntry.COLUMN_NAME_CREATED_AT, TimeUtils.getCurrentTime());
            database.insert(LogEntry.TABLE_NAME, null, values);
            closeDatabase();
        } catch (Exception e) {
        }
    }

    public synchronized void clear() {
        try {
            openDatabase();
            // With a null where clause every row is deleted, but the table itself stays.
            database.delete(LogEntry.TABLE_NAME, null, null);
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
        db.execSQL(LogEntry.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every logged message is lost on a version change; the table is rebuilt empty.
        db.execSQL(LogEntry.SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}
