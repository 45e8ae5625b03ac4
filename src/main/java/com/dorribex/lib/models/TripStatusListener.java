/*
 * Immutable, serializable progress snapshot that carries a trip id, position, speed, distance,
 * duration, pace and a start time string, written once by the constructor and exposed only through
 * getters.
 */
package com.dorribex.lib.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * This class has the same fields and constructor order as DorriBexTripStatus. It is Serializable
 * without a serialVersionUID, so changing the fields breaks reading older serialized copies.
 */
@Keep
public class TripStatusListener implements Serializable {
  @Keep private String tripId;
  @Keep private double latitude;
  @Keep private double longitude;
  /**
   * speed is an int while distance and pace are doubles, so the caller must convert a fractional
   * speed before construction.
   */
  @Keep private int speed;
  @Keep private double distance;
  @Keep private long duration;
  @Keep private double pace;
  @Keep private String startedTime;

  /**
   * Values are stored exactly as passed, with no range or null checks, so a null tripId or
   * startedTime, or a negative duration, reaches the getters unchanged.
   */
  public TripStatusListener(
      String tripId,
      double latitude,
      double longitude,
      int speed,
      double distance,
      long duration,
      double pace,
      String startedTime) {
    this.tripId = tripId;
    this.latitude = latitude;
    this.longitude = longitude;
    this.speed = speed;
    this.distance = distance;
    this.duration = duration;
    this.pace = pace;
    this.startedTime = startedTime;
  }

  public double getDistance() {
    return distance;
  }

  public long getDuration() {
    return duration;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public double getPace() {
    return pace;
  }

  public int getSpeed() {
    return speed;
  }

  public String getStartedTime() {
    return startedTime;
  }

  public String getTripId() {
    return tripId;
  }
}
