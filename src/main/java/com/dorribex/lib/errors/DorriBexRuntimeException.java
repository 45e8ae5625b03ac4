/*
 * Unchecked exception that carries only a message string.
 */
package com.dorribex.lib.errors;

public class DorriBexRuntimeException extends RuntimeException {
    public DorriBexRuntimeException(String message) {
        super(message);
    }

}
