/*
 * Checks the submitted value, asks the interactor to record verification on the server, then
 * updates the stored user data and closes the view. Loading starts before the call and is hidden
 * on either outcome, but only while the view is still attached.
 */
package com.pelvenor.sp.ui.homescreen.mobileverification;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.util.ValidationUtil;

public class MobileVerificationPresenterImpl extends BasePresenterImpl implements MobileVerificationPresenter {
    private MobileVerificationInteractor mOtpInteractor;
    private MobileVerificationView mOtpView;

    public MobileVerificationPresenterImpl(MobileVerificationView otpView, MobileVerificationInteractor otpInteractor) {
        mOtpInteractor = otpInteractor;
        mOtpView = otpView;
    }

    @Override
    public void onSubmitClicked(String otp, boolean isDevice, boolean isFromResend) {
        // Only emptiness of otp is checked; the interactor call takes no arguments besides the
        // listener.
        if (ValidationUtil.isEmpty(otp)) {
            mOtpView.showErrorMessage(R.string.error_pls_provide_valid_otp);
        } else {
            mOtpView.showLoading();
            mOtpInteractor.verifyOtp(new BaseInteractor.ApiListener() {
                @Override
                public void onSuccess(CommonResponse response) {
                    // When the view is detached nothing runs, so the stored validated flag is not
                    // updated either.
                    if (isViewAttached()) {
                        mOtpView.hideLoading();
                        LoginResponse loginResponse = CommonData.getUserData();
                        // Marks the cached driver record as OTP-validated and saves it, so later
                        // reads of CommonData see the verified state.
                        loginResponse.getDriver().setValidatedOTP(true);
                        CommonData.saveUserData(loginResponse);
                        mOtpView.setResultOkAndFinish();
                    }
                }

                @Override
                public void onFailure(ApiError apiError, Throwable t) {
                    showError(apiError, t);
                }
            });
        }
    }

    private void showError(ApiError apiError, Throwable t) {
        if (isViewAttached()) {
            mOtpView.hideLoading();
            // Server errors carry their own message; otherwise the inherited parseThrowableMessage
            // turns the throwable into text.
            if (apiError != null) {
                mOtpView.showErrorMessage(apiError.getMessage());
            } else {
                mOtpView.showErrorMessage(parseThrowableMessage(t));
            }
        }
    }
}
