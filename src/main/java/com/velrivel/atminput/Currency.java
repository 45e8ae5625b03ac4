/*
 * Holds one shared static String field, NONE, which is not final and can be reassigned by any
 * code.
 */
package com.velrivel.atminput;

public abstract class Currency {
    public static String NONE = "";
}
