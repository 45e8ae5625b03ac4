package com.pelvenor.sp.util;

import com.google.gson.Gson;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;

/**
 * Records the context that goes with a crash: the last access-token login answer and the booking
 * being worked on. There is no crash service here, so each value is written to the log as JSON.
 */
public class CrashUtil {

    private static final String TAG = "CrashUtil";

    private CrashUtil() {
    }

    public static void setAccessTokenLoginData(CommonResponse commonResponse) {
        record("accessTokenLogin", commonResponse);
    }

    public static void setActualBookingData(ActiveBooking activeBooking) {
        record("actualBooking", activeBooking);
    }

    private static void record(String key, Object data) {
        android.util.Log.i(TAG, key + ": " + new Gson().toJson(data));
    }
}
