/*
 * Contract for the map screen's data work: storing the latest device location locally, and sending
 * booking cancels, accept or reject actions, status updates and a token-based login to the server.
 * Each network method reports back through an ApiListener.
 */
package com.pelvenor.sp.ui.homescreen.map;

import android.location.Location;

import com.pelvenor.sp.ui.base.BaseInteractor;

public interface MapInteractor extends BaseInteractor {
    void updateLocation(Location location);

    void cancelBooking(String id, String reason, ApiListener listener);

    void acceptRejectBooking(String id, String currentStatus, String currentStatusText,
                             double latitude, double longitude, ApiListener listener);

    void updateStatus(String id, String currentStatus, String currentStatusText, ApiListener listener);

    void accessTokenLogin(ApiListener listener);
}
