/*
 * Runs a started service that registers the location manager's receiver and starts the tracking
 * helper on create, then stops the helper and unregisters the receiver on destroy. START_STICKY
 * makes the system restart the service after it is killed, which repeats that setup.
 */
package com.dorribex.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorribex.lib.location.LocationManager2;
import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.utils.TrackingHelper;

public class DorriBexService extends Service {

    private TrackingHelper trackingHelper;

    private LocationManager2 locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            trackingHelper = new TrackingHelper(this);
            locationManager = new LocationManager2(this);
            locationManager.registerReceiver();
            trackingHelper.start();
        } catch (WrappedException ex) {
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The null checks cover an onCreate that failed before these fields were assigned.
            if (null != trackingHelper) {
                trackingHelper.stop();
            }
            if (null != locationManager) {
                locationManager.unregisterReceiver();
            }
        } catch (WrappedException e) {
        }
    }
}
