/*
 * Wraps one private SharedPreferences file for typed reads, writes and removals, upper-casing
 * every key on both the write and the read path so callers may pass keys in any case. Each call
 * looks the file up again through the held Context, so no SharedPreferences handle is kept between
 * calls.
 */
package com.dorribex.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

final class SharedPrefsStore {

    private Context context;

    SharedPrefsStore(final Context context){
        this.context = context;
    }

    private SharedPreferences prefs(){
        // Upper-casing the literal gives the same file name on every call, so all methods reach
        // one file.
        final String key = "dorribex_sharedpref_db".toUpperCase();
        return this.context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }



    void setInt(final String key, final int value){

        SharedPreferences.Editor editor = prefs().edit();
        // Keys that differ only in case, such as "token" and "TOKEN", land on the same entry and
        // overwrite each other.
        editor.putInt(key.toUpperCase(), value);
        editor.apply();
        editor.commit();

    }

    void setLong(final String key, final long value){

        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key.toUpperCase(), value);
        editor.apply();
        editor.commit();

    }

    void setString(final String key, final String value){

        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(key.toUpperCase(), value);
        editor.apply();
        editor.commit();

    }

    void setStringSet(final String key, final Set value){

        SharedPreferences.Editor editor = prefs().edit();
        editor.putStringSet(key.toUpperCase(), value);
        editor.apply();
        editor.commit();

    }

    void setBoolean(final String key, final boolean value){

        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean(key.toUpperCase(), value);
        editor.apply();
        editor.commit();

    }

    /**
     * Absent keys read back as false, 0, 0L, null or a new empty HashSet in the getters below, so
     * a stored zero or false cannot be told apart from a missing entry.
     */
    boolean getBoolean(final String key){
        return prefs().getBoolean(key.toUpperCase(), false);
    }

    int getInt(final String key){
        return prefs().getInt(key.toUpperCase(), 0);
    }

    long getLong(final String key){
        return prefs().getLong(key.toUpperCase(), 0L);
    }

    String getString(final String key){
        return prefs().getString(key.toUpperCase(), null);
    }

    Set getStringSet(final String key){
        return prefs().getStringSet(key.toUpperCase(), new HashSet<String>());
    }

    void remove(final String key){

        SharedPreferences.Editor edit = prefs().edit();
        edit.remove(key.toUpperCase());
        edit.apply();
        edit.commit();
    }

    /**
     * Empties the whole preferences file, including entries written by other code through the same
     * file name.
     */
    void clear(){

        SharedPreferences.Editor edit = prefs().edit();
        edit.clear();
        edit.apply();
        edit.commit();
    }

}
