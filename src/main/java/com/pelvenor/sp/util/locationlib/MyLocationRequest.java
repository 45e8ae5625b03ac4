package com.pelvenor.sp.util.locationlib;

import com.google.android.gms.location.LocationRequest;

/**
 * The app's location request for screens that follow the driver: high accuracy, a fix about
 * every 10 seconds, no faster than every 5.
 */
public class MyLocationRequest {

    private static final long INTERVAL_MS = 10000;
    private static final long FASTEST_INTERVAL_MS = 5000;

    private final LocationRequest locationRequest;

    private MyLocationRequest(LocationRequest locationRequest) {
        this.locationRequest = locationRequest;
    }

    public LocationRequest getMyLocationRequest() {
        return locationRequest;
    }

    public static class Builder {

        public MyLocationRequest build() {
            return new MyLocationRequest(LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(INTERVAL_MS)
                    .setFastestInterval(FASTEST_INTERVAL_MS));
        }
    }
}
