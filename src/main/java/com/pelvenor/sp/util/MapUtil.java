package com.pelvenor.sp.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapUtil {

    private static final double WORLD_DP = 256;
    private static final float MAX_ZOOM = 21;

    private MapUtil() {
    }

    /**
     * Distance between the two points in metres.
     */
    public static double getDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /**
     * Slides the marker from where it is to the new fix over one second and turns it to the fix's
     * bearing when the fix has one. The camera is left where it is.
     */
    public static void animateMarkerNew(final Location destination, final Marker marker, GoogleMap map) {
        final LatLng start = marker.getPosition();
        final LatLng end = new LatLng(destination.getLatitude(), destination.getLongitude());
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                marker.setPosition(new LatLng(start.latitude + (end.latitude - start.latitude) * fraction,
                        start.longitude + (end.longitude - start.longitude) * fraction));
            }
        });
        if (destination.hasBearing()) {
            marker.setRotation(destination.getBearing());
        }
        animator.start();
    }

    /**
     * The largest zoom at which the box from southwest to northeast fits on the screen, whose size
     * in dp comes from the display and the given density.
     */
    public static float getZoomLevel(LatLng northeast, LatLng southwest, float density) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        double widthDp = metrics.widthPixels / density;
        double heightDp = metrics.heightPixels / density;

        double lngSpan = northeast.longitude - southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double lngFraction = lngSpan / 360;
        double latFraction = (mercatorY(northeast.latitude) - mercatorY(southwest.latitude)) / Math.PI;

        double zoom = Math.min(zoomFor(widthDp, lngFraction), zoomFor(heightDp, latFraction));
        return (float) Math.min(zoom, MAX_ZOOM);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        double y = Math.log((1 + sin) / (1 - sin)) / 2;
        return Math.max(Math.min(y, Math.PI), -Math.PI) / 2;
    }

    private static double zoomFor(double screenDp, double fraction) {
        return Math.floor(Math.log(screenDp / WORLD_DP / fraction) / Math.log(2));
    }

    /**
     * The point halfway between the two along the great circle.
     */
    public static LatLng midPoint(double lat1, double lon1, double lat2, double lon2) {
        double dLon = Math.toRadians(lon2 - lon1);
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double lambda1 = Math.toRadians(lon1);

        double bx = Math.cos(phi2) * Math.cos(dLon);
        double by = Math.cos(phi2) * Math.sin(dLon);
        double phi3 = Math.atan2(Math.sin(phi1) + Math.sin(phi2),
                Math.sqrt((Math.cos(phi1) + bx) * (Math.cos(phi1) + bx) + by * by));
        double lambda3 = lambda1 + Math.atan2(by, Math.cos(phi1) + bx);
        return new LatLng(Math.toDegrees(phi3), Math.toDegrees(lambda3));
    }

    /**
     * Opens directions to the point in a maps app (or the browser), as BookingActivity does.
     */
    public static void startNavigation(LatLng destination, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + destination.latitude + "," + destination.longitude));
        activity.startActivity(intent);
    }
}
