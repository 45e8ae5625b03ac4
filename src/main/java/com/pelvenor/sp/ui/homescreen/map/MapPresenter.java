/*
 * Presenter contract for the map screen. It forwards location updates, starts booking cancel,
 * accept or reject, and status requests, and runs a token login whose outcome depends on toWhere.
 * Its onDestroy releases the view and the interactor.
 */
package com.pelvenor.sp.ui.homescreen.map;

import android.location.Location;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface MapPresenter extends BasePresenter {
    void updateLocation(Location location);

    void cancelBooking(String id, String reason);

    void acceptRejectBooking(String id, String currentStatus, String currentStatusText,
                             double latitude, double longitude);

    void updateStatus(String id, String currentStatus, String currentStatusText);

    void accessTokenLogin(int toWhere);

    void onDestroy();
}
