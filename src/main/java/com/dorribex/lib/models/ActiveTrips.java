/*
 * Mutable, serializable record of one trip's lifecycle flags (started, paused, ended, deleted),
 * its created and updated timestamps as strings, and a sync status string, read and written
 * through plain getters and setters. It is the element type of DorriBexTrip's list and of the
 * ongoing trips that TripStatusManager walks when it attaches route points.
 */
package com.dorribex.lib.models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ActiveTrips implements Serializable {

  @Keep private String tripId;
  /**
   * The flags are boxed Booleans, so each may be null, and unboxing a null one in a condition
   * throws NullPointerException.
   */
  @Keep private Boolean started;
  @Keep private Boolean paused;
  @Keep private Boolean ended;
  @Keep private Boolean deleted;
  @Keep private String createdAt;
  @Keep private String updatedAt;
  @Keep private String syncStatus;

  public ActiveTrips() {
  }

  /**
   * The full constructor sets every field except syncStatus, which stays null until setSyncStatus
   * is called.
   */
  public ActiveTrips(
      String tripId,
      Boolean started,
      Boolean paused,
      Boolean ended,
      Boolean deleted,
      String createdAt,
      String updatedAt) {
    this.tripId = tripId;
    this.started = started;
    this.paused = paused;
    this.ended = ended;
    this.deleted = deleted;
    this.createdAt = createdAt;
    this.updatedAt = updatedAt;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public Boolean getDeleted() {
    return deleted;
  }

  public Boolean getEnded() {
    return ended;
  }

  public Boolean isPaused() {
    return paused;
  }

  public Boolean isStarted() {
    return started;
  }

  public String getSyncStatus() {
    return syncStatus;
  }

  public String getTripId() {
    return tripId;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public void setDeleted(Boolean deleted) {
    this.deleted = deleted;
  }

  public void setEnded(Boolean ended) {
    this.ended = ended;
  }

  public void setPaused(Boolean paused) {
    this.paused = paused;
  }

  public void setStarted(Boolean started) {
    this.started = started;
  }

  public void setSyncStatus(String syncStatus) {
    this.syncStatus = syncStatus;
  }

  public void setTripId(String tripId) {
    this.tripId = tripId;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }
}
