/*
 * Holds an error's status code and message; the getters turn a code of 0 into 900 and a null
 * message into an empty string.
 */
package com.pelvenor.sp.data.network;

public class ApiError {

    private final String message;
    private final int statusCode;

    public ApiError(int statusCode, String message) {
        this.message = message;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        if (statusCode == 0)
            return 900;
        return statusCode;
    }

    public String getMessage() {
        if (message == null)
            return "";
        return message;
    }

}
