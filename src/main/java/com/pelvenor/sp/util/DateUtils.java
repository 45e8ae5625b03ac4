package com.pelvenor.sp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text conversions between the server's UTC times and the device's time zone. A null or
 * unreadable date gives an empty text.
 */
public class DateUtils {

    private static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static DateUtils instance;

    private DateUtils() {
    }

    public static synchronized DateUtils getInstance() {
        if (instance == null) {
            instance = new DateUtils();
        }
        return instance;
    }

    /**
     * Reads an ISO UTC time and writes the same pattern with the device's local wall-clock time,
     * for example "2024-05-01T14:30:00.000Z" gives "2024-05-01T09:30:00.000Z" in Ecuador.
     */
    public String convertToLocal(String utcDate) {
        return convert(utcDate, ISO_PATTERN, TimeZone.getTimeZone("UTC"), ISO_PATTERN, TimeZone.getDefault());
    }

    /**
     * Reads a local date written with fromPattern and writes it with toPattern in UTC, the zone of
     * the server's ISO times.
     */
    public String parseDateAs(String date, String fromPattern, String toPattern) {
        return convert(date, fromPattern, TimeZone.getDefault(), toPattern, TimeZone.getTimeZone("UTC"));
    }

    private String convert(String date, String fromPattern, TimeZone fromZone, String toPattern, TimeZone toZone) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat input = new SimpleDateFormat(fromPattern, Locale.US);
        input.setTimeZone(fromZone);
        SimpleDateFormat output = new SimpleDateFormat(toPattern, Locale.US);
        output.setTimeZone(toZone);
        try {
            Date parsed = input.parse(date);
            return output.format(parsed);
        } catch (ParseException e) {
            return "";
        }
    }
}
