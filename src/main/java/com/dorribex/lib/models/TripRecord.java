/*
 * Keeps one trip's running totals and moves them forward as location fixes and tracking actions
 * arrive. handleTrackingMode sends START, RESUME, PAUSE, STOP and FORCE_STOP to SubscriptionDao
 * inserts and updates. On each new location, updateOngoingTrips adds the distance and time since
 * every ONGOING trip's last stored point. Distance grows by the straight-line metres from the
 * stored latitude and longitude to the new fix, and elapsed time grows by the TimeUtils difference
 * since legStartedAt. Status leaves the class through a DorriBexTripStatusCallback or as a
 * broadcast limited to the app's own package, and the update paths broadcast only when
 * SessionStore has a subscribed trip id.
 */
package com.dorribex.lib.models;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.callback.DorriBexTripStatusCallback;
import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.storage2.SubscriptionDao;
import com.dorribex.lib.utils.TimeUtils;

/**
 * A mutable row of trip state: the static methods load it from SubscriptionDao, compute new totals
 * and pass them to updateTrip rather than calling the setters.
 */
public class TripRecord {

    /**
     * ONGOING trips gain distance and time on each location update, while PAUSE trips keep their
     * stored totals unchanged.
     */
    public enum TripState {
        ONGOING("ONGOING"),
        PAUSE("PAUSE");

        /**
         * The string form of the constant, equal to its name for both values.
         */
        String value;

        TripState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * The methods below treat a record whose id is null or empty as absent and do nothing with it.
     */
    private String tripId;

    /**
     * Latitude and longitude are the last stored fix, and the next update measures its distance
     * from this point.
     */
    private double latitude;

    private double longitude;

    private int speed;

    /**
     * A running total in metres, built by summing Location.distanceTo results.
     */
    private double distance;

    /**
     * Time accumulated over earlier legs; the open leg's share is added from legStartedAt only
     * when totals are computed.
     */
    private long elapsedTime;

    private TripState state;

    private String startTime;

    /**
     * Start of the current leg, from which the update, pause and stop paths measure the open leg's
     * time.
     */
    private String legStartedAt;


    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setState(TripState state) {
        this.state = state;
    }

    public void setLegStartedAt(String legStartedAt) {
        this.legStartedAt = legStartedAt;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


    public double getLatitude() {
        return latitude;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public double getLongitude() {
        return longitude;
    }


    public int getSpeed() {
        return speed;
    }

    public String getLegStartedAt() {
        return legStartedAt;
    }

    public TripState getState() {
        return state;
    }

    public String getTripId() {
        return tripId;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Runs once per location fix. For each stored trip in ONGOING state it adds the distance from
     * the stored point to location and the time since legStartedAt, then writes the new point and
     * totals back. Any failure, including one from the store or TimeUtils, comes out as
     * WrappedException.
     */
    public static void updateOngoingTrips(Context context,Location location, SessionStore sessionStore) throws WrappedException {
        try {
            final SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(context);
            int size = subscriptionDao.getAllTrips().size();
            // With no stored trips nothing is written and no broadcast is sent, even if a trip is
            // subscribed.
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    TripRecord tripRecord = subscriptionDao.getAllTrips().get(i);
                    // Paused trips are skipped, so their distance and time stay frozen until they
                    // are resumed.
                    if (tripRecord.getState().equals(TripState.ONGOING)) {
                        double lastDistance = tripRecord.getDistance();
                        long lastElapsedTime = tripRecord.getElapsedTime();
                        // The provider string is only a label; this Location exists to carry the
                        // stored coordinates into distanceTo.
                        Location lastPoint = new Location("center");
                        lastPoint.setLatitude(tripRecord.getLatitude());
                        lastPoint.setLongitude(tripRecord.getLongitude());
                        // Example: a stored 1200.0 m plus a 35.5 m hop from the last point gives
                        // 1235.5 m. Because each fix adds a straight line, a curved path between
                        // two fixes counts as its chord.
                        double distance = lastDistance + location.distanceTo(lastPoint);
                        // The new elapsed time is the stored total plus TimeUtils' difference
                        // between now and the start of the trip's current leg.
                        long newElapsedTime = TimeUtils.getTimeDifference(TimeUtils.getCurrentTime(), tripRecord.getLegStartedAt()) + lastElapsedTime;
                        // Writing the new location here makes it the start point for the next
                        // fix's distance.
                        subscriptionDao.updateTrip(tripRecord.getTripId(), location, distance, newElapsedTime, TripState.ONGOING);
                    }
                }
                // Only the subscribed trip is broadcast, and broadcastOngoingTrip reads it again
                // from the store after the updates above.
                if (sessionStore.getSubscribedTripId() != null) {
                        broadcastOngoingTrip(context,sessionStore.getSubscribedTripId());
                }
            }
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Sends a tracking action to the store. Every action except START needs an existing trip and
     * is ignored without a sign when there is none. A null action throws NullPointerException from
     * the switch.
     */
    public static void handleTrackingMode(Context context, DorriBexTrackingMode.TripAction action, String tripId, Location currentLocation, SessionStore sessionStore) throws WrappedException {
        SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(context);
        switch (action)
        {
            case START:
                // START inserts without a hasTrip check, so what a repeated START does depends on
                // insertTrip.
                subscriptionDao.insertTrip(tripId, currentLocation);
                break;
            case RESUME:
                if (subscriptionDao.hasTrip(tripId)) {
                    resumeTrip(context, tripId, currentLocation);
                }
                break;
            case PAUSE:
                if (subscriptionDao.hasTrip(tripId)) {
                    pauseTrip(context, tripId, currentLocation, sessionStore);
                }
                break;
            case STOP:
            // FORCE_STOP takes exactly the STOP path.
            case FORCE_STOP:
                if (subscriptionDao.hasTrip(tripId)) {
                    stopTrip(context, tripId, currentLocation, sessionStore);
                }
                break;


        }

    }

    /**
     * Returns the first argument divided by the second, or 0.0 when either is zero or negative, so
     * a trip with no distance or time yet never yields Infinity or NaN.
     */
    private static double averageSpeed(long totalTimeInCurrentCycle,double totalDistanceCovered) {
        double averageSpeed = 0.0;
        if(totalTimeInCurrentCycle>0 && totalDistanceCovered>0)
            averageSpeed = totalTimeInCurrentCycle /totalDistanceCovered;

        return averageSpeed;
    }


    /**
     * Closes the open leg. The totals gain the hop from the stored point and the time since
     * legStartedAt, and the trip is stored as PAUSE at currentLocation.
     */
    private static void pauseTrip(Context context, String tripId, Location currentLocation, SessionStore sessionStore ) throws WrappedException {

        try {
            SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(context);
            TripRecord tripRecord = subscriptionDao.getTripRecord(tripId);
            if (!TextUtils.isEmpty(tripRecord.getTripId())) {
                Location lastPoint = new Location("center");
                lastPoint.setLatitude(tripRecord.getLatitude());
                lastPoint.setLongitude(tripRecord.getLongitude());
                double currentDistance = tripRecord.getDistance() + currentLocation.distanceTo(lastPoint);
                // Example: 300 stored plus a leg difference of 120 gives 420, in whatever unit
                // TimeUtils.getTimeDifference returns.
                long currentElapsedTime = tripRecord.getElapsedTime() + TimeUtils.getTimeDifference(TimeUtils.getCurrentTime(), tripRecord.getLegStartedAt());

                subscriptionDao.updateTrip(tripId, currentLocation, currentDistance, currentElapsedTime, TripState.PAUSE);
                if (sessionStore.getSubscribedTripId() != null) {
                    // The broadcast carries currentLocation's coordinates and its speed cast to
                    // int, not the stored record's values; the cast drops the fraction, so 4.9
                    // becomes 4.
                    broadcastTripStatus(context,new TripStatusListener(tripRecord.getTripId(), currentLocation.getLatitude(), currentLocation.getLongitude(), (int) currentLocation.getSpeed(), currentDistance, currentElapsedTime, averageSpeed(currentElapsedTime, currentDistance), tripRecord.getLegStartedAt()));
                }
            }
        } catch (Exception e) {
            // The store may already hold the paused totals when this throws, for example when only
            // the broadcast failed.
            throw new WrappedException(e);
        }

    }
    //Getting trip status in long, lat, speed
    public static void getTripStatus(Context context,String tripId,DorriBexTripStatusCallback callback) {
        // Reports status through the callback and never throws: an absent record and any exception
        // both reach onFailure with the same tripStatusError. For an ONGOING trip the time is the
        // difference from startTime to now plus the stored elapsed time; for PAUSE it is the
        // stored elapsed time alone.
        try {
                SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(context);
                TripRecord tripRecord = subscriptionDao.getTripRecord(tripId);
                if (!TextUtils.isEmpty(tripRecord.getTripId())) {
                    long totalTimeInCurrentCycle=0;
                    if(tripRecord.getState().equals(TripState.ONGOING)) {
                        // Example: 50 since startTime plus 300 stored gives 350.
                        totalTimeInCurrentCycle = TimeUtils.getTimeDifference(TimeUtils.getCurrentTime(), tripRecord.getStartTime()) + tripRecord.getElapsedTime();
                    }
                    else if(tripRecord.getState().equals(TripState.PAUSE))
                    {
                        totalTimeInCurrentCycle = tripRecord.getElapsedTime();
                    }

                    callback.onSuccess(new DorriBexTripStatus(tripRecord.getTripId(), tripRecord.getLatitude(), tripRecord.getLongitude(), tripRecord.getSpeed(), tripRecord.getDistance(), totalTimeInCurrentCycle, averageSpeed(totalTimeInCurrentCycle,tripRecord.getDistance()), tripRecord.getLegStartedAt()));
                } else {
                    callback.onFailure(ErrorFactory.tripStatusError());
                }

            } catch (Exception e) {
            callback.onFailure(ErrorFactory.tripStatusError());
        }
    }

    /**
     * Sets the trip back to ONGOING at currentLocation with distance and time unchanged, so
     * movement between the pause and the resume is never added to the totals.
     */
    private static void resumeTrip(Context context, String tripId, Location currentLocation)  throws WrappedException {
        try {
            SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(context);
            TripRecord tripRecord = subscriptionDao.getTripRecord(tripId);
            if (!TextUtils.isEmpty(tripRecord.getTripId())) {
               subscriptionDao.updateTrip(tripId, currentLocation, tripRecord.getDistance(), tripRecord.getElapsedTime(), TripState.ONGOING);
            }
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }



    /**
     * Broadcasts a status built from the stored record, for an ONGOING trip only; a paused or
     * missing trip produces no broadcast and no error.
     */
    public static void broadcastOngoingTrip(Context context,String tripId) throws WrappedException {
        try {
                SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(context);
                TripRecord tripRecord = subscriptionDao.getTripRecord(tripId);
                if (!TextUtils.isEmpty(tripRecord.getTripId())) {
                    if(tripRecord.getState().equals(TripState.ONGOING)) {
                        long totalTimeInCurrentCycle = TimeUtils.getTimeDifference(TimeUtils.getCurrentTime(), tripRecord.getStartTime()) + tripRecord.getElapsedTime();
                        broadcastTripStatus(context,new TripStatusListener(tripRecord.getTripId(), tripRecord.getLatitude(), tripRecord.getLongitude(), tripRecord.getSpeed(), tripRecord.getDistance(), totalTimeInCurrentCycle, averageSpeed(totalTimeInCurrentCycle, tripRecord.getDistance()), tripRecord.getLegStartedAt()));
                    }

                }

        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }



    /**
     * Finishes an ONGOING trip the same way pauseTrip does. A trip already in PAUSE is left as
     * stored, and nothing is broadcast for it.
     */
    private static void stopTrip(Context context, String tripId, Location currentLocation, SessionStore sessionStore) throws WrappedException {

        try {
            SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(context);
            TripRecord tripRecord = subscriptionDao.getTripRecord(tripId);
            if (!TextUtils.isEmpty(tripRecord.getTripId())) {
                if(tripRecord.getState().equals(TripState.ONGOING)) {
                    Location lastPoint = new Location("center");
                    lastPoint.setLatitude(tripRecord.getLatitude());
                    lastPoint.setLongitude(tripRecord.getLongitude());

                    //Distance covered in last particular trip cycle
                    double currentDistance = tripRecord.getDistance() + currentLocation.distanceTo(lastPoint);

                    //Time elapsed in last particular trip cycle

                     long currentElapsedTime = tripRecord.getElapsedTime() + TimeUtils.getTimeDifference(TimeUtils.getCurrentTime(), tripRecord.getLegStartedAt());
                    // The stored state is PAUSE, which takes the trip out of updateOngoingTrips'
                    // accumulation.
                    subscriptionDao.updateTrip(tripId, currentLocation, currentDistance, currentElapsedTime, TripState.PAUSE);
                    if (sessionStore.getSubscribedTripId() != null) {
                        broadcastTripStatus(context,new TripStatusListener(tripRecord.getTripId(), currentLocation.getLatitude(), currentLocation.getLongitude(), (int) currentLocation.getSpeed(), currentDistance, currentElapsedTime,averageSpeed(currentElapsedTime, currentDistance), tripRecord.getLegStartedAt()));
                    }

                }

            }
        } catch (Exception e) {
            throw new WrappedException(e);
        }


    }



    /**
     * Receivers must register for this action and read the status from the
     * "com.dorribex.android.USER.TRIPS" extra.
     */
    public static void broadcastTripStatus(Context context,TripStatusListener tripStatusListener) throws WrappedException {
        // setPackage keeps the broadcast inside this app's package, and the same name is also sent
        // as the packageName extra for receivers to read.
        try {
            Intent intent = new Intent();
            intent.setAction("com.dorribex.android.RECEIVED");
            intent.setPackage(context.getPackageName());
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("com.dorribex.android.USER.TRIPS", tripStatusListener);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }







}
