/*
 * Declares the callbacks BookingPresenterImpl drives beyond BaseView: an updated booking, a
 * refused no-show, booking info, and opening the calculator.
 */
package com.pelvenor.sp.ui.homescreen.booking;

import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.model.info.Data;
import com.pelvenor.sp.ui.base.BaseView;

public interface BookingView extends BaseView {
    void updateStatus(ActiveBooking activeBooking);

    void impossibleNotShow();

    void updateInfo(Data data);

    void navigateToCalculator();
}
