/*
 * Declares the screen callbacks the register presenter uses beyond BaseView: opening the vehicle
 * step with the form, and showing the uploaded profile image.
 */
package com.pelvenor.sp.ui.onboarding.register.partone;

import com.pelvenor.sp.data.model.LoginResponse.Image;
import com.pelvenor.sp.ui.base.BaseView;
import com.pelvenor.sp.ui.onboarding.register.datamodel.RegisterFormData;

public interface RegisterView extends BaseView {

    void navigateToVehicleRegisteration(RegisterFormData formData);

    void showProfileImage(Image image);
}
