package com.dorribex.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Timestamps are UTC ISO-8601 strings with milliseconds, e.g. 2024-05-01T09:30:00.000Z; every
 * stored or sent time uses this one format, so any two can be compared.
 */
public abstract class TimeUtils {

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getCurrentTime() {
        return format().format(new Date());
    }

    public static long toMillis(String timestamp) throws ParseException {
        return format().parse(timestamp).getTime();
    }

    /**
     * Whole seconds from earlier to later.
     */
    public static long getTimeDifference(String later, String earlier) throws ParseException {
        return (toMillis(later) - toMillis(earlier)) / 1000;
    }

    /**
     * The device time zone's current offset from UTC, e.g. "+05:30".
     */
    public static String getTimezoneOffset() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }
}
