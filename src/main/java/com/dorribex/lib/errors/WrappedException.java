/*
 * Checked wrapper whose message becomes the cause's toString, through Exception(Throwable).
 */
package com.dorribex.lib.errors;

public class WrappedException extends Exception {
    public WrappedException(Throwable throwable) {
        super(throwable);
    }

}
