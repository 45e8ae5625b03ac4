/*
 * Checks the entered code, shows loading while the interactor's request runs, and turns the result
 * into navigation or an error message on the view. Failures show the server's ApiError when there
 * is one, and otherwise a message parsed from the Throwable. Most view calls in the callbacks are
 * guarded by isViewAttached, because results can arrive after the screen is gone.
 */
package com.pelvenor.sp.ui.onboarding.otpverification;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.util.ValidationUtil;

public class OTPVerificationPresenterImpl extends BasePresenterImpl implements OTPVerificationPresenter {
    private OTPVerificationView mOtpView;
    private OTPVerificationInteractor mOtpInteractor;

    public OTPVerificationPresenterImpl(OTPVerificationView mOtpView, OTPVerificationInteractor mOtpInteractor) {
        this.mOtpView = mOtpView;
        this.mOtpInteractor = mOtpInteractor;
    }

    @Override
    public void onVerifyClicked(LoginResponse user, String stOtp) {
        // An empty code stops here with an error, and no loading indicator or request is started.
        if (ValidationUtil.genericEmpty(stOtp)){
            mOtpView.showErrorMessage(R.string.error_invalid_otp);
            return;
        }
        mOtpView.showLoading();
        mOtpInteractor.verifyOtp(user, stOtp, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse data) {
                // The route is chosen from the user stored in CommonData, not from the response or
                // the user passed in. If isAdminVerified is true it goes to home, otherwise to
                // activation.
                LoginResponse user = CommonData.getUserData();
                mOtpView.hideLoading();
                if (isViewAttached()){
                    if (user.isAdminVerified()){
                        mOtpView.navigateToHomeScreen();
                    }else {
                        mOtpView.navigateToActivationScreen();
                    }
                }

            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                if (isViewAttached()) {
                    mOtpView.hideLoading();
                    // A server error message is preferred over the Throwable's text.
                    if (apiError != null) {
                        mOtpView.showErrorMessage(apiError);
                    } else {
                        mOtpView.showErrorMessage(parseThrowableMessage(throwable));
                    }
                }
            }
        });
    }

    @Override
    public void resendEmail() {
        mOtpView.showLoading();
        mOtpInteractor.resendEmail(new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse data) {
                mOtpView.hideLoading();
                if (isViewAttached()){
                    // On success the server's own message is shown to the user through
                    // showErrorMessage.
                    mOtpView.showErrorMessage(data.getMessage());
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                if (isViewAttached()){
                    mOtpView.hideLoading();
                    if (apiError != null){
                        mOtpView.showErrorMessage(apiError);
                    }else {
                        mOtpView.showErrorMessage(parseThrowableMessage(throwable));
                    }
                }
            }
        });


    }
}
