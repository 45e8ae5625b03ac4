/*
 * Turns raw JSON response text into UserProfile or DorriBexError objects. Each method parses the
 * whole string with org.json, reads "msg" from the root and, where needed, a nested "data" or
 * "error" value. Any missing key or wrong type throws a JSONException to the caller, so a
 * partially filled profile is never returned. The only field with a default is is_paused.
 */
package com.dorribex.lib.api;

import com.dorribex.lib.models.ActiveTrips;
import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class DorriBexResponseParser {

    static UserProfile parseToken(String response) throws JSONException {
        UserProfile userProfile = new UserProfile();
        JSONObject responseObject = new JSONObject(response);
        // getString turns the data value into text, which is then parsed again as an object;
        // sdk_token is the only field read from it.
        JSONObject userObject = new JSONObject(responseObject.getString("data"));
        userProfile.setSdkToken(userObject.getString("sdk_token"));
        userProfile.setMessage(responseObject.getString("msg"));
        return userProfile;
    }

    static UserProfile parseMessage(String response) throws JSONException {
        UserProfile userProfile = new UserProfile();
        JSONObject root = new JSONObject(response);
        userProfile.setMessage(root.getString("msg"));
        return userProfile;
    }

    static UserProfile parseUserSettings(String response) throws JSONException {
        UserProfile userProfile = new UserProfile();
        JSONObject root = new JSONObject(response);
        // All nine data fields are required. For example, a response that lacks nearby_events
        // fails with a JSONException even when every other field is present.
        JSONObject dataObject = new JSONObject(root.getString("data"));
        userProfile.setUserId(dataObject.getString("user_id"));
        userProfile.setAppId(dataObject.getString("app_id"));
        userProfile.setDescription(dataObject.getString("description"));
        userProfile.setGeofenceEvents(dataObject.getBoolean("geofence_events"));
        userProfile.setTripsEvents(dataObject.getBoolean("trips_events"));
        userProfile.setLocationEvents(dataObject.getBoolean("location_events"));
        userProfile.setNearbyEvents(dataObject.getBoolean("nearby_events"));
        userProfile.setLocationListener(dataObject.getBoolean("location_listener"));
        userProfile.setEventListener(dataObject.getBoolean("event_listener"));
        userProfile.setMessage(root.getString("msg"));
        return userProfile;
    }

    static UserProfile parseActiveTrips(String body) throws JSONException {
        List<ActiveTrips> tripsList = new ArrayList<>();
        UserProfile userProfile = new UserProfile();
        JSONObject root = new JSONObject(body);
        userProfile.setMessage(root.getString("msg"));
        // data must parse as a JSON array. An empty array yields an empty trip list rather than
        // null.
        JSONArray data = new JSONArray(root.getString("data"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject trip = data.getJSONObject(i);
            ActiveTrips activeTrip = new ActiveTrips(
                    trip.getString("id"),
                    trip.getBoolean("is_started"),
                    parsePaused(trip),
                    trip.getBoolean("is_ended"),
                    trip.getBoolean("is_deleted"),
                    trip.getString("created_at"),
                    trip.getString("updated_at"));
            tripsList.add(activeTrip);
        }
        userProfile.setTrips(tripsList);
        return userProfile;
    }

    private static Boolean parsePaused(JSONObject trip) throws JSONException {
        // is_paused may be absent, in which case it counts as false; for example, a trip object
        // without that key builds a trip that is not paused.
        return trip.has("is_paused") ?
                trip.getBoolean("is_paused") : Boolean.FALSE;
    }

    static DorriBexError parseError(String response) throws JSONException {
        JSONObject root = new JSONObject(response);
        // The code comes from the error node's ErrorCode and the message from the root msg. For
        // example, {"msg":"m","error":{"ErrorCode":"E"}} gives DorriBexError("E","m").
        JSONObject errorNode = new JSONObject(root.getString("error"));
        return new DorriBexError(errorNode.getString("ErrorCode"), root.getString("msg"));
    }

}
