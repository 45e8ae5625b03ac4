package com.dorribex.lib.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * An error with a code and a message. Serializable, because LocationManager2 sends it as an
 * Intent extra to DorriBexReceiver.
 */
@Keep
public class DorriBexError implements Serializable {
    @Keep private String code;
    @Keep private String message;

    public DorriBexError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Also the log tag in DorriBexLogger, so it is never null for the errors ErrorFactory makes.
     */
    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
