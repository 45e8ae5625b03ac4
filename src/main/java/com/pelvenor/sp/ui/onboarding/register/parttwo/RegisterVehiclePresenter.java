/*
 * Presenter contract for the vehicle step: on top of BasePresenter, it accepts the filled form
 * when register is clicked.
 */
package com.pelvenor.sp.ui.onboarding.register.parttwo;

import com.pelvenor.sp.ui.base.BasePresenter;
import com.pelvenor.sp.ui.onboarding.register.datamodel.RegisterFormData;

public interface RegisterVehiclePresenter extends BasePresenter {

    void onRegisterClicked(RegisterFormData formData);
}
