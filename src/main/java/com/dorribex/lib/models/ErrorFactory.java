/*
 * Builds DorriBexError values, each factory pairing a fixed upper-case code with an English
 * message. Most factories take no arguments and always return the same code and message.
 * configurationError and messageError take their message from the caller, and syncFailed puts a
 * status into its message. Every call goes through error() and creates a new object, so no error
 * instance is shared between calls.
 */
package com.dorribex.lib.models;

/**
 * Makes the library's own errors, one static factory per case.
 */
public abstract class ErrorFactory {

    /**
     * The single place where codes and messages reach the DorriBexError constructor.
     */
    private static DorriBexError error(String code, String message) {
        return new DorriBexError(code, message);
    }

    public static DorriBexError alreadySubscribed() {
        return error("ALREADY_SUBSCRIBED", "Already subscribed to this trip");
    }

    /**
     * The caller's message is used as is, so a null argument gives an error with a null message.
     */
    public static DorriBexError configurationError(String message) {
        return error("CONFIGURATION_ERROR", message);
    }

    public static DorriBexError connectionError() {
        return error("CONNECTION_ERROR", "Could not connect to the server");
    }

    public static DorriBexError featureDisabled() {
        return error("FEATURE_DISABLED", "This feature is disabled for the user");
    }

    public static DorriBexError geofenceError() {
        return error("GEOFENCE_ERROR", "Geofencing is not available on this device");
    }

    public static DorriBexError invalidArgument() {
        return error("INVALID_ARGUMENT", "The count must be greater than zero");
    }

    public static DorriBexError invalidParameter() {
        return error("INVALID_PARAMETER", "A required parameter is missing or empty");
    }

    /**
     * Its code differs from LOCATION_PERMISSION and LOCATION_UNAVAILABLE although the messages
     * overlap, so callers matching on code must expect this exact one. DistanceTracker sends it
     * when permission is missing.
     */
    public static DorriBexError locationDisabled() {
        return error("LOCATION_DISABLED", "Location permission or location services are off");
    }

    public static DorriBexError locationNotFound() {
        return error("LOCATION_NOT_FOUND", "No location is available");
    }

    public static DorriBexError locationPermissionError() {
        return error("LOCATION_PERMISSION", "Location permission is not granted");
    }

    public static DorriBexError locationRequestFailed() {
        return error("LOCATION_REQUEST_FAILED", "The location request failed");
    }

    public static DorriBexError locationTimeout() {
        return error("LOCATION_TIMEOUT", "No location arrived in time");
    }

    public static DorriBexError locationUnavailable() {
        return error("LOCATION_UNAVAILABLE", "Location permission is missing or location is turned off");
    }

    /**
     * As with configurationError, only the code is fixed and the message comes from the caller.
     */
    public static DorriBexError messageError(String message) {
        return error("MESSAGE_ERROR", message);
    }

    public static DorriBexError missingTrackingMode() {
        return error("MISSING_TRACKING_MODE", "A tracking mode is required");
    }

    /**
     * DistanceTracker sends this once for each mock fix it rejects.
     */
    public static DorriBexError mockLocation() {
        return error("MOCK_LOCATION", "Mock locations are not allowed");
    }

    public static DorriBexError noNetwork() {
        return error("NO_NETWORK", "No network connection");
    }

    public static DorriBexError notSubscribed() {
        return error("NOT_SUBSCRIBED", "No trip is subscribed");
    }

    /**
     * Has the same message as tripNotFoundError but its own code, OFFLINE_TRIP_NOT_FOUND.
     */
    public static DorriBexError offlineTripNotFound() {
        return error("OFFLINE_TRIP_NOT_FOUND", "The trip is not stored on this device");
    }

    public static DorriBexError publishError() {
        return error("PUBLISH_ERROR", "The location could not be published");
    }

    public static DorriBexError responseError() {
        return error("RESPONSE_ERROR", "The server response could not be read");
    }

    /**
     * The status is appended as is: "pending" gives "...its sync status is pending", and null
     * appends the word null.
     */
    public static DorriBexError syncFailed(String syncStatus) {
        return error("SYNC_FAILED", "The trip cannot be synced, its sync status is " + syncStatus);
    }

    public static DorriBexError tokenError() {
        return error("TOKEN_ERROR", "The token request was not accepted");
    }

    public static DorriBexError tripAlreadyEnded() {
        return error("TRIP_ALREADY_ENDED", "The trip has already ended");
    }

    public static DorriBexError tripAlreadyPaused() {
        return error("TRIP_ALREADY_PAUSED", "The trip is already paused");
    }

    public static DorriBexError tripAlreadyResumed() {
        return error("TRIP_ALREADY_RESUMED", "The trip is already running");
    }

    public static DorriBexError tripAlreadyStarted() {
        return error("TRIP_ALREADY_STARTED", "The trip has already started");
    }

    public static DorriBexError tripCreationFailed() {
        return error("TRIP_CREATION_FAILED", "The trip could not be created");
    }

    public static DorriBexError tripNotEnded() {
        return error("TRIP_NOT_ENDED", "The trip has not ended");
    }

    /**
     * tripNotFound and tripNotFoundError share the code TRIP_NOT_FOUND, so only the message tells
     * them apart.
     */
    public static DorriBexError tripNotFound() {
        return error("TRIP_NOT_FOUND", "No record of this trip");
    }

    public static DorriBexError tripNotFoundError() {
        return error("TRIP_NOT_FOUND", "The trip is not stored on this device");
    }

    public static DorriBexError tripNotStarted() {
        return error("TRIP_NOT_STARTED", "The trip has not started");
    }

    public static DorriBexError tripStatusError() {
        return error("TRIP_STATUS_ERROR", "The trip status is not available");
    }

    public static DorriBexError unknownError() {
        return error("UNKNOWN_ERROR", "Something went wrong");
    }

    public static DorriBexError userNotFound() {
        return error("USER_NOT_FOUND", "No user is set up");
    }
}
