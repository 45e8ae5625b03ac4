/*
 * Contract for the registration data layer: send the form to the server, report back through an
 * ApiListener, and store the returned token and user.
 */
package com.pelvenor.sp.ui.onboarding.register.parttwo;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.onboarding.register.datamodel.RegisterFormData;

public interface RegisterVehicleInteractor {

    void register(final RegisterFormData formData, final BaseInteractor.ApiListener apiListener);
    void saveToken(String accessToken);
    void saveUserData(LoginResponse loginResponse);

}
