/*
 * Data-access contract for the home screen. Network actions report asynchronously through an
 * ApiListener, while the stored user data is read synchronously.
 */
package com.pelvenor.sp.ui.homescreen;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseInteractor;

public interface HomeInteractor extends BaseInteractor {

    void logout(ApiListener apiListener);

    void setOnDuty(boolean onDuty, ApiListener apiListener);

    LoginResponse getUserData();

    void editWallet(double amount, ApiListener apiListener);

    void acceptRejectBooking(String bookingID, String bookingCurrentStatus, String bookingCurrentStatusText, double driverCurLatitude, double driverCurLongitude,ApiListener apiListener);

    void getBanners(double driverCurLatitude, double driverCurLongitude, ApiListener listener);
}
