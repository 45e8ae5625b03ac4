package com.dorribex.lib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.location.LocationManager2;
import com.dorribex.lib.models.TripStatusManager;

/**
 * Watches connectivity while DorriBexService runs. On each change the location manager
 * reconnects and flushes queued locations (or stops tracking when offline and network is
 * required), and ended offline trips are synced.
 */
public class TrackingHelper {
    private Context context;
    private BroadcastReceiver networkReceiver;

    public TrackingHelper(Context context) {
        this.context = context;
    }

    /**
     * Registering also delivers the current connectivity state once.
     */
    public void start() throws WrappedException {
        try {
            if (networkReceiver == null) {
                networkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            new LocationManager2(context).onNetworkChanged();
                            TripStatusManager.refreshTripStatus(context);
                        } catch (Exception ignored) { }
                    }
                };
                context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    public void stop() throws WrappedException {
        try {
            if (networkReceiver != null) {
                context.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }
}
