package com.pelvenor.sp.util;

import java.util.Locale;

/**
 * Money and amount texts. Callers parse the text back with Double.parseDouble, so the separator
 * is always '.', whatever the device's locale.
 */
public class DecimalUtil {

    private DecimalUtil() {
    }

    /**
     * For example 12.5 gives "12.50" and 3.456 gives "3.46".
     */
    public static String twoDecimal(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
