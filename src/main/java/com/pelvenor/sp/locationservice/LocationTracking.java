/*
 * Starts and stops BackgroundLocationService from UI code and hands the running service the
 * current booking id. The single instance is created eagerly when the class loads. Each start
 * checks isRunning first, so repeated calls do not resend the start intent.
 */
package com.pelvenor.sp.locationservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvenor.sp.util.Log;

/**
 * Singleton for start & stop the location service
 */
public final class LocationTracking {

    private static LocationTracking ourInstance = new LocationTracking();
    private BroadcastReceiver receiver;

    private LocationTracking() {
        setUpLocationReceiver();
    }

    public static LocationTracking getInstance() {
        return ourInstance;
    }

    public void startTracking(Activity activity) {
        if(activity!=null){
            if (!BackgroundLocationService.isRunning(activity)) {
                activity.startService(new Intent(activity, BackgroundLocationService.class));
            }
        }
    }

    /**
     * startService only queues the start, so on a first start onCreate has not run yet. The id is
     * passed only when an instance was already stored by an earlier onCreate.
     */
    public void startTracking(String id, Activity activity){
        if(activity!=null){
            if (!BackgroundLocationService.isRunning(activity)) {
                activity.startService(new Intent(activity, BackgroundLocationService.class));
            }
            if(BackgroundLocationService.getBackGroundClass()!=null){
                Log.e("location Service","started--------------------");
                BackgroundLocationService.getBackGroundClass().startTrackingForBooking(id);
            }
        }
    }

    /**
     * Stops only when isRunning reports the service; its onDestroy then cancels the ticks and
     * location updates.
     */
    public void stopTracking(Context context) {
        if (BackgroundLocationService.isRunning(context)) {
            context.stopService(new Intent(context, BackgroundLocationService.class));
        }
    }

    private void setUpLocationReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };
    }
}
