/*
 * View contract for the map screen. It adds calls to refresh with login data, to show an updated
 * active booking, and to act on the toWhere value passed back after a token login.
 */
package com.pelvenor.sp.ui.homescreen.map;

import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseView;

public interface MapView extends BaseView {
    void updateData(LoginResponse loginResponse);

    void updateStatus(ActiveBooking activeBooking);

    void sendToWhere(int toWhere);
}
