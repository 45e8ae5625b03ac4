/*
 * View contract for the vehicle step: BaseView plus opening OTP verification with the register
 * response.
 */
package com.pelvenor.sp.ui.onboarding.register.parttwo;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseView;

public interface RegisterVehicleView extends BaseView {

    void navigateToOTPScreen( LoginResponse loginResponse);
}
