/*
 * Validates the vehicle form, runs the register call through the interactor and routes the result
 * back to the view. Validation runs first and stops at the first bad field; a valid form shows
 * loading and starts the asynchronous request. On success the token is stored at once. Hiding
 * loading, navigating and saving user data happen only if the view is still attached.
 */
package com.pelvenor.sp.ui.onboarding.register.parttwo;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.ui.onboarding.register.datamodel.RegisterFormData;
import com.pelvenor.sp.util.ValidationUtil;

public class RegisterVehiclePresenterImpl extends BasePresenterImpl implements RegisterVehiclePresenter {

    private RegisterVehicleView mRegisterView;
    private RegisterVehicleInteractor mRegisterInteractor;

    RegisterVehiclePresenterImpl(RegisterVehicleView registerView, RegisterVehicleInteractor registerInteractor) {
        mRegisterView = registerView;
        mRegisterInteractor = registerInteractor;
    }

    @Override
    public void onRegisterClicked(RegisterFormData formData) {


        // An invalid form returns before showLoading, so no loading indicator is left to hide.
        if (!checkValidation(formData)) return;

        mRegisterView.showLoading();
        mRegisterInteractor.register(formData, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                LoginResponse loginResponse = commonResponse.toResponseModel(LoginResponse.class);
                mRegisterInteractor.saveToken(loginResponse.getToken());

                if (isViewAttached()) {
                    mRegisterView.hideLoading();
                    mRegisterView.navigateToOTPScreen(loginResponse);
                    // User data is saved after navigateToOTPScreen has already started the OTP
                    // screen and finished this one.
                    mRegisterInteractor.saveUserData(loginResponse);
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                if (isViewAttached()) {
                    mRegisterView.hideLoading();

                    if (apiError != null) {
                        mRegisterView.showErrorMessage(apiError);

                    } else {
                        // Without an ApiError the interactor passed a Throwable, whose message
                        // parseThrowableMessage turns into text.
                        mRegisterView.showErrorMessage(parseThrowableMessage(throwable));
                    }
                }
            }
        });
    }

    /**
     * Checks run in the order color, year, licence, model; the first failure shows its string
     * resource and returns false. Example: a blank color and a blank model show only the color
     * error.
     */
    private boolean checkValidation(RegisterFormData formData) {
        if (ValidationUtil.genericEmpty(formData.getVehicleColor())) {
            mRegisterView.showErrorMessage(R.string.error_invalid_vehicle_color);
            return false;
        }

        // The year field is checked with checkYear instead of an emptiness test, and its error
        // uses the vehicle number string.
        if (!ValidationUtil.checkYear(formData.getVehicleYear())) {
            mRegisterView.showErrorMessage(R.string.error_invalid_vehicle_number);
            return false;
        }

        if (ValidationUtil.genericEmpty(formData.getLicenceNumber())) {
            mRegisterView.showErrorMessage(R.string.error_invalid_licence_number);
            return false;
        }

        if (ValidationUtil.genericEmpty(formData.getModelName())) {
            mRegisterView.showErrorMessage(R.string.error_invalid_model_name);
            return false;
        }

        return true;
    }
}
