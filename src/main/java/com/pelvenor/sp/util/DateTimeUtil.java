package com.pelvenor.sp.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the server's ISO UTC times ("2024-05-01T14:30:00.000Z") into texts in the device's time
 * zone. A null or unreadable time gives an empty text.
 */
public class DateTimeUtil {

    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private DateTimeUtil() {
    }

    /**
     * The device's offset from UTC in minutes, for example -300 in Ecuador.
     */
    public static int getCurrentZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * Local date and time, for example "01/05/2024 09:30 AM".
     */
    public static String getLocalDateFromUTCbookings(String utcTime) {
        return formatLocal(utcTime, "dd/MM/yyyy hh:mm a");
    }

    /**
     * Local time of day, for example "09:30 AM".
     */
    public static String getLocalTimeFromUTC(String utcTime) {
        return formatLocal(utcTime, "hh:mm a");
    }

    /**
     * How long ago the time was, in the device's language, for example "5 minutes ago".
     */
    public static String calcDuration(String utcTime, Context context) {
        Date date = parseUtc(utcTime);
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    private static String formatLocal(String utcTime, String pattern) {
        Date date = parseUtc(utcTime);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date parseUtc(String utcTime) {
        if (utcTime == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utcTime);
        } catch (ParseException e) {
            return null;
        }
    }
}
