/*
 * Mutable per-trip holder for ids, start, end, created and updated timestamps, distance and
 * duration, with two static helpers that use none of its instance state. refreshTripStatus hands
 * the offline trip database to the API client for syncing, but only when the device is connected
 * and a publish key is stored. updateActiveTrips records one location fix against every ongoing
 * trip, then writes each trip's elapsed time and distance from SubscriptionDao back into the
 * database.
 */
package com.dorribex.lib.models;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.dorribex.lib.api.DorriBexApiClient;
import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.storage2.OfflineTripDatabase;
import com.dorribex.lib.storage2.SubscriptionDao;
import com.dorribex.lib.util.ConnectivityChecker;

public class TripStatusManager {

  private String createdAt;
  private String tripStartedAt;
  private String tripEndedAt;
  private String tripId;
  /**
   * distance and duration start at zero rather than unset, while all the string fields start null.
   */
  private double distance = 0;
  private long duration = 0;
  private String updatedAt;
  private String userId;
  public String getCreatedAt() {
    return createdAt;
  }

  public void setNotes(String notes) {
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public double getDistance() {
    return distance;
  }

  public long getDuration() {
    return duration;
  }

  public void setTripEndedAt(String tripEndedAt) {
    this.tripEndedAt = tripEndedAt;
  }

  public String getTripEndedAt() {
    return tripEndedAt;
  }

  public void setTripId(String tripId) {
    this.tripId = tripId;
  }

  public String getTripId() {
    return tripId;
  }

  public void setTripStartedAt(String tripStartedAt) {
    this.tripStartedAt = tripStartedAt;
  }

  public String getTripStartedAt() {
    return tripStartedAt;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserId() {
    return userId;
  }

  public TripStatusManager() {

  }

  public static void refreshTripStatus(Context context) {
    // Both guards return silently, so a call made offline or before a publish key exists does
    // nothing and reports nothing; TextUtils.isEmpty treats a null key as empty.
    if (!ConnectivityChecker.isConnected(context)) {
      return;
    }

    final String publishKey = SessionStore.getInstance(context).getPublishKey();
    if (TextUtils.isEmpty(publishKey)) {
      return;
    }

    DorriBexApiClient.getInstance(context).syncTrips(OfflineTripDatabase.getInstance(context));

  }

  /**
   * Each ongoing trip receives the same location id, fix, activity and recordedAt;
   * updateTripDistanceAndDuration takes elapsed time before distance, as the argument order below
   * shows.
   */
  public static void updateActiveTrips(
      Context context, String locationId, Location location, ActivityFormatter.ActivityData detectedActivity, String recordedAt)
      throws WrappedException {
    try {
      OfflineTripDatabase database = OfflineTripDatabase.getInstance(context);

      int ongoingTrips =
          database.getOngoingTrips().size();
      if (ongoingTrips > 0) {
        for (int i = 0; i < ongoingTrips; i++) {
          ActiveTrips trip =
              database.getOngoingTrips().get(i);
          database.insertRoutePoint(trip.getTripId(),locationId, location, detectedActivity, recordedAt);
          TripRecord record = SubscriptionDao.getInstance(context).getTripRecord(trip.getTripId()); // get trip info
          database.updateTripDistanceAndDuration(trip.getTripId(), record.getElapsedTime(), record.getDistance()); // get distance and duration

        }
      }
    } catch (Exception e) {
      // Any exception, checked or runtime, ends the loop at the trip where it occurred, so later
      // trips in the list are not processed in this call.
      throw new WrappedException(e);
    }
  }

}
