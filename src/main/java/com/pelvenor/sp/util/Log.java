package com.pelvenor.sp.util;

/**
 * The app's logger, over android.util.Log. A null message is logged as "null" instead of making
 * android.util.Log throw.
 */
public class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, String.valueOf(message));
    }
}
