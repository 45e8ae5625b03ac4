package com.dorribex.lib.api;

import android.util.Log;

import com.dorribex.lib.models.DorriBexError;

public abstract class DorriBexLogger {

    public static void logInfo(String message) {
        Log.i("DorriBex", message);
    }

    public static void logError(DorriBexError error) {
        // The error code becomes the log tag in place of the fixed DorriBex tag.
        Log.e(error.getCode(), error.getMessage());
    }

}
