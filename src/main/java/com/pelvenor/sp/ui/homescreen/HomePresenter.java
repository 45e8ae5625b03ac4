/*
 * Actions the home screen's view can request. Each is forwarded to the interactor and its result
 * returned to the view, on top of the base presenter lifecycle.
 */
package com.pelvenor.sp.ui.homescreen;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface HomePresenter extends BasePresenter {

    void onLogoutClicked();

    void onGetUserData();

    void setOnDuty(boolean onDuty);

    void clearUserDataRequired();

    void editWallet(double amount);

    void acceptRejectBooking(String bookingID, String bookingCurrentStatus, String bookingCurrentStatusText, double driverCurLatitude, double driverCurLongitude);

    void getBanners(double driverCurLatitude, double driverCurLongitude);
}
