/*
 * Validates login input, runs the login call through the interactor, and turns the result into
 * view actions. Email is checked before password, and the first failure stops with a field error
 * and no network call. On success it parses the response, stores the token, the DorriBex id when
 * present and the user data, and then routes by verification state. On failure it shows either the
 * server error or a message derived from the throwable.
 */
package com.pelvenor.sp.ui.onboarding.login;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.util.ValidationUtil;

public class LogInPresenterImpl extends BasePresenterImpl implements LogInPresenter {

    private LogInView mSignInView;
    private LogInInteractor mSignInInteractor;

    public LogInPresenterImpl(LogInView mSignInView,
                              LogInInteractor mSignInInteractor) {
        this.mSignInView = mSignInView;
        this.mSignInInteractor = mSignInInteractor;
    }

    @Override
    public void onLogInClicked(String email, String password) {
        // If both fields are invalid, only the email error shows, because this check returns
        // first.
        if (!ValidationUtil.checkEmail(email)){
            mSignInView.showEmailError(R.string.error_invalid_email);
            return;
        }

        if (!ValidationUtil.checkPassword(password)){
            mSignInView.showPasswordError(R.string.error_invalid_password);
            return;
        }

        // Loading is shown only after both checks pass and is hidden again in the callbacks.
        mSignInView.showLoading();

        mSignInInteractor.login(email, password, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse response) {
                // The generic response is converted to LoginResponse before any field is read.
                LoginResponse loginModel = response.toResponseModel(LoginResponse.class);
                // Storage happens before navigation and regardless of verification state.
                mSignInInteractor.saveToken(loginModel.getToken());
                // The DorriBex id is saved only when non-null and non-empty; otherwise the stored
                // value is not overwritten.
                if (loginModel.getDriver().getDorriBexToken()!= null &&
                        loginModel.getDriver().getDorriBexToken().length()>0){
                    CommonData.saveDorriBexId(loginModel.getDriver().getDorriBexToken());
                }
                mSignInInteractor.saveUserData(loginModel);
                mSignInView.hideLoading();
                // Saving above runs even when the view is gone; only navigation depends on the
                // view still being attached.
                if(isViewAttached()) {
                    // Checks run in order: an unverified email goes to OTP, then a missing admin
                    // approval goes to verification, and only a fully verified account reaches
                    // home. For example, a verified email without admin approval opens the
                    // verification screen.
                    if (!loginModel.isEmailVerified()) {
                        mSignInView.navigateToOTPScreen(loginModel);
                    } else if (!loginModel.isAdminVerified()){
                        mSignInView.navigateToVerificationScreen(loginModel);
                    } else {
                        mSignInView.navigateToHomeScreen(loginModel);
                    }
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                if(isViewAttached()) {
                    mSignInView.hideLoading();
                    // A non-null ApiError means the server answered with an error; otherwise
                    // parseThrowableMessage turns the throwable into text.
                    if (apiError != null) {
                        mSignInView.showErrorMessage(apiError);
                    } else {
                        mSignInView.showErrorMessage(parseThrowableMessage(throwable));
                    }
                }
            }
        });
    }
}
