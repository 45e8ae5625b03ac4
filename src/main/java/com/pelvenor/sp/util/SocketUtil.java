package com.pelvenor.sp.util;

import android.content.Context;

import com.pelvenor.sp.MyApplication;
import com.pelvenor.sp.data.db.CommonData;

import org.json.JSONException;
import org.json.JSONObject;

import io.socket.client.Socket;

public class SocketUtil {

    private SocketUtil() {
    }

    /**
     * Emits "getLocation" on the app's socket with the driver's position, battery and permission
     * state, the same payload the location service sends. Nothing is sent while no access token is
     * stored.
     */
    public static void sendLocation(double latitude, double longitude, int battery, int batteryStatus,
                                    boolean locationBackground, boolean locationForeground,
                                    boolean savingBattery, Context context) {
        if (CommonData.getAccessToken() == null) {
            return;
        }
        Socket socket = ((MyApplication) context.getApplicationContext()).getSocket();

        JSONObject currentLocation = new JSONObject();
        JSONObject payload = new JSONObject();
        try {
            currentLocation.put("longitude", longitude);
            currentLocation.put("latitude", latitude);
            currentLocation.put("type", "Point");

            // The stored token is "<scheme> <token>"; only the token is sent.
            payload.put("token", CommonData.getAccessToken().split(" ")[1]);
            payload.put("currentLocation", currentLocation);
            payload.put("battery", battery);
            payload.put("batteryStatus", batteryStatus);
            payload.put("locationForeground", locationForeground);
            payload.put("locationBackground", locationBackground);
            payload.put("savingBattery", savingBattery);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        socket.emit("getLocation", payload);
        Log.d("getLocation", payload.toString());
    }
}
