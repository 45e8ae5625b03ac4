/*
 * Decodes the library's result broadcast and passes its parts to abstract callbacks that an app
 * implements. onReceive ignores intents that have a different action or whose packageName extra
 * differs from the receiving app. It then checks each extra on its own: a location with activity,
 * a JSON events list, a JSON received location, a trip status and an error. One intent can trigger
 * several callbacks, in that fixed order with the error last, and any exception stops the
 * remaining dispatch.
 */
package com.dorribex.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.Keep;

import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.utils.TimeUtils;
import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.DorriBexLocation;
import com.dorribex.lib.models.DorriBexLocationReceived;
import com.dorribex.lib.models.TripStatusListener;
import com.dorribex.lib.models.events.DorriBexEvent;
import com.dorribex.lib.models.events.DorriBexEvents;
import com.google.gson.Gson;

/**
 * Keeps the class and its callbacks from being removed or renamed by code shrinking, because apps
 * subclass it.
 */
@Keep
public abstract class DorriBexReceiver extends BroadcastReceiver {
    public abstract void onError(Context context, DorriBexError error);
    public abstract void onLocationUpdated(Context context, DorriBexLocation location);
    public abstract void onEventReceived(Context context, DorriBexEvent event);
    public abstract void onLocationReceived(Context context, DorriBexLocationReceived event);
    public abstract void onReceiveTripStatus(Context context, TripStatusListener status);

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // Matching packageName against the receiving app keeps apps that listen for the same
            // action from handling each other's broadcasts.
            if (null == intent || !intent.getAction().equals("com.dorribex.android.RECEIVED") || !context.getPackageName().equals(intent.getExtras().getString("packageName"))) {
                return;
            }
            SessionStore settings = SessionStore.getInstance(context);
            DorriBexError error = (DorriBexError)intent.getExtras().getSerializable("error");
            Location location = intent.getExtras().getParcelable("location");
            String activity = intent.getExtras().getString("activity");
            // A location update is delivered only while tracking is on and both the location and
            // the activity are present.
            if (null != location && null != activity && settings.isTracking()) {
                // With MQTT disabled, the first-fix time is stored once and the location count
                // grows by one for each delivered fix.
                if (!settings.isMqttEnabled()) {
                    if (settings.getFirstLocationTime() == null) {
                        settings.setFirstLocationTime(TimeUtils.getCurrentTime());
                    }
                    settings.setLocationCount(settings.getLocationCount()+1);
                }
                onLocationUpdated(context, new DorriBexLocation(settings.getUserId(), location, activity));
            }

            Gson gson = new Gson();
            String raw = intent.getExtras().getString("com.dorribex.android.EVENTS", null);
            // Gson returns null for a null string, so a missing extra skips its callback.
            DorriBexEvents events = gson.fromJson(raw, DorriBexEvents.class);
            if (null != events && events.getEvents().size() > 0) {
                // Only the first event in the list is delivered; the rest are dropped.
                onEventReceived(context, events.getEvents().get(0));
            }

            raw = intent.getExtras().getString("com.dorribex.android.USER.LOCATION", null);
            DorriBexLocationReceived locationReceived = gson.fromJson(raw, DorriBexLocationReceived.class);
            if (null != locationReceived) {
                onLocationReceived(context, locationReceived);
            }

            TripStatusListener tripStatus = (TripStatusListener)intent.getExtras().getSerializable("com.dorribex.android.USER.TRIPS");
            if (null != tripStatus) {
                onReceiveTripStatus(context, tripStatus);
            }

            if (null != error) {
                onError(context, error);
            }

        } catch (Exception e) {
        }
    }
}
