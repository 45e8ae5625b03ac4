/*
 * Declares the callbacks a home screen view implements on top of BaseView: duty state changes, a
 * redirect to login, active-booking updates, banners and the logged-in user's data.
 */
package com.pelvenor.sp.ui.homescreen;

import com.pelvenor.sp.data.model.BannerData;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseView;

public interface HomeView extends BaseView {
    void updateDuty(boolean updatedStatus, boolean isInitialCall);

    void navigateToLoginScreen();

    void updateStatus(ActiveBooking activeBooking, String requestedBookingId);

    void showBanners(BannerData bannersData);

    void setUserData(LoginResponse loginResponse);
}
