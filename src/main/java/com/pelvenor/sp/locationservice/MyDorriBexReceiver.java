/*
 * Turns each DorriBex location fix into socket messages for the signed-in driver.
 * onLocationUpdated builds a getLocation payload with the token, position, battery level and
 * permission flags. When the stored user has an active booking with an id, it also emits
 * trackDriver and then, through sendLocationUpdates, updateDriverLocation. emitDataForRoutes must
 * run before sendLocationUpdates, because it fills the routes array that sendLocationUpdates
 * sends, and the bookingId field carries the booking between them. Nothing is sent while no access
 * token is stored, and the other DorriBex callbacks do nothing or only log.
 */
package com.pelvenor.sp.locationservice;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.util.Log;

import com.dorribex.lib.DorriBex;
import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.DorriBexLocation;
import com.dorribex.lib.models.DorriBexLocationReceived;
import com.dorribex.lib.models.TripStatusListener;
import com.dorribex.lib.models.events.DorriBexEvent;
import com.dorribex.lib.service.DorriBexReceiver;
import com.pelvenor.sp.MyApplication;
import com.pelvenor.sp.data.db.CommonData;

import io.socket.client.Ack;
import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives DorriBex location callbacks and sends each fix over the app socket, but only while an
 * access token is stored.
 */
public class MyDorriBexReceiver extends DorriBexReceiver {
    /**
     * Written on every fix but never read in this class.
     */
    private Location lastLocation;
    private JSONObject jObjRoutes;
    /**
     * Shared by emitDataForRoutes, sendLocationUpdates and its ack; it is replaced on every fix,
     * so it holds at most the latest point when sent.
     */
    private JSONArray routes = new JSONArray();
    /**
     * Fetched from the application again on every fix, so sendLocationUpdates uses the socket
     * taken during the same call.
     */
    private Socket mSocket;
    /**
     * Set from the active booking just before sendLocationUpdates reads it for the bookingID
     * field.
     */
    private String bookingId;

    @Override
    public void onLocationUpdated(Context context, DorriBexLocation location) {
        Log.e("DORRIBEX", "Location updated");

        if (CommonData.getAccessToken() != null) {


            // A receiver's context wraps the application, so the application is taken from it.
            mSocket = ((MyApplication) context.getApplicationContext()).getSocket();

            JSONObject currentLocation = new JSONObject();
            JSONObject locationData = new JSONObject();
            try {

                currentLocation.put("longitude", location.getLocation().getLongitude());
                currentLocation.put("latitude", location.getLocation().getLatitude());
                currentLocation.put("type", "Point");

                // The server gets only the second space-separated word of the stored token: "X
                // abc" sends "abc". A token with no space makes index 1 out of range, and the
                // JSONException catch below does not handle that.
                locationData.put("token", CommonData.getAccessToken().split(" ")[1]);
                locationData.put("currentLocation", currentLocation);

                // status stays 1 when the battery state can't be read
                int status = 1;
                int batteryPercentage = 0;

                try {
                    // Passing a null receiver reads the sticky battery broadcast without
                    // registering anything; if no intent comes back, the catch keeps battery 0 and
                    // status 1.
                    Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // Stays -1 when the intent has no status extra.
                    status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // Integer percent with fractions cut off: level 45 of scale 50 gives 90, and
                    // level 2 of scale 3 gives 66.
                    batteryPercentage = (level * 100) / scale;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                locationData.put("battery", batteryPercentage);
                locationData.put("batteryStatus", status);

                // Each flag falls back to false on its own, so one failing DorriBex check doesn't
                // drop the others.
                try {
                    locationData.put("locationForeground", DorriBex.checkLocationPermission());
                } catch (Exception e) {
                    locationData.put("locationForeground", false);
                }

                try {
                    locationData.put("locationBackground", DorriBex.checkBackgroundLocationPermission());
                } catch (Exception e) {
                    locationData.put("locationBackground", false);
                }

                try {
                    locationData.put("savingBattery", DorriBex.isBatteryOptimizationEnabled());
                } catch (Exception e) {
                    locationData.put("savingBattery", false);
                }

                // Runs here so that routes already holds this fix when sendLocationUpdates runs
                // later in the same call.
                emitDataForRoutes(location.getLocation());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (lastLocation == null) {
                lastLocation = location.getLocation();
                mSocket.emit("getLocation", locationData);
                Log.e("getLocation DORRIBEX", "before 25 m");
                Log.d("DORRIBEX object:", currentLocation.toString());
            }
            lastLocation = location.getLocation();
            mSocket.emit("getLocation", locationData);
            Log.e("getLocation DORRIBEX", "after 25 m");
            Log.d("DORRIBEX object:", currentLocation.toString());

            // trackDriver and updateDriverLocation go out only for a stored active booking that
            // has an id; BaseActivity clears that booking on cancellation.
            if (CommonData.getUserData() != null && CommonData.getUserData().getActiveBooking() != null) {

                bookingId = CommonData.getUserData().getActiveBooking().getId();
                if (bookingId != null) {
                    JSONObject trackData = new JSONObject();

                    try {
                        trackData.put("longitude", location.getLocation().getLongitude());
                        trackData.put("latitude", location.getLocation().getLatitude());
                        trackData.put("eventID", bookingId);
                        trackData.put("eventType", "TRACK_DRIVER");
                        trackData.put("id", bookingId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The ack only logs the first reply argument.
                    mSocket.emit("trackDriver", trackData, new Ack() {
                        @Override
                        public void call(Object... args) {
                            Log.i("data DORRIBEX", args[0].toString());
                        }
                    });

                    sendLocationUpdates();
                }
            }
        }
    }


    @Override
    public void onReceiveTripStatus(Context context, TripStatusListener tripStatusListener) {

    }

    @Override
    public void onEventReceived(Context context, DorriBexEvent dorriBexEvent) {

    }

    @Override
    public void onLocationReceived(Context context, DorriBexLocationReceived dorriBexLocationReceived) {

    }

    @Override
    public void onError(Context context, DorriBexError dorriBexError) {
        // Errors are only logged; nothing is retried or shown to the user.
        Log.e("DORRIBEX", dorriBexError.getMessage());

    }

    /**
     * Sends the booking id together with the routes array, and sends nothing while the socket is
     * disconnected; any exception, including one from a token without a space, is swallowed.
     */
    private void sendLocationUpdates(){
        JSONObject jsonObject_info = new JSONObject();
        JSONObject jsonObject_locationDetails = new JSONObject();

        try {
            jsonObject_locationDetails.put("bookingID", bookingId);
            jsonObject_locationDetails.put("routes", routes);
            jsonObject_info.put("token", CommonData.getAccessToken().split(" ")[1]);
            jsonObject_info.put("locationDetails", jsonObject_locationDetails);

            Log.e("tracking DORRIBEX","updateDriverLocation");
            if(mSocket.connected()){
                mSocket.emit("updateDriverLocation", jsonObject_info, new Ack() {
                    @Override
                    public void call(Object... args) {
                        Log.e("call back DORRIBEX", ""+routes);
                        // Once the server acks, routes is swapped for an empty array; the next fix
                        // refills it in emitDataForRoutes.
                        routes =null;
                        routes = new JSONArray();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces routes with a one-element array holding this fix's longitude, latitude and
     * accuracy, each as a string, so an accuracy of 12.5 is sent as "12.5".
     */
    private void emitDataForRoutes(Location location){
        jObjRoutes = new JSONObject();

        try {
            routes = null;
            routes = new JSONArray();


            jObjRoutes.put("longitude", "" + location.getLongitude() );
            jObjRoutes.put("latitude", "" + location.getLatitude());
            jObjRoutes.put("accuracy", "" + location.getAccuracy());
            Log.e("accuracy DORRIBEX", ""+ location.getAccuracy());

            routes.put(jObjRoutes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
