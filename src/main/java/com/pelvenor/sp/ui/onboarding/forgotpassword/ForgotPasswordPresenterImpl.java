/*
 * Validates the email, then runs the reset request and tells the view to show either the result or
 * an error.
 */
package com.pelvenor.sp.ui.onboarding.forgotpassword;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.util.ValidationUtil;

public class ForgotPasswordPresenterImpl extends BasePresenterImpl implements ForgotPasswordPresenter {

    private ForgotPasswordView mForgotView;
    private ForgotPasswordInteractor mForgotInteractor;

    public ForgotPasswordPresenterImpl(ForgotPasswordView forgotView, ForgotPasswordInteractor forgotInteractor) {
        this.mForgotView = forgotView;
        this.mForgotInteractor = forgotInteractor;
    }

    @Override
    public void onForgotClicked(String email) {

        // An email that ValidationUtil.checkEmail rejects shows an error and returns before the
        // loader appears. No request is sent, so no hideLoading is needed.
        if (!ValidationUtil.checkEmail(email)) {
            mForgotView.showErrorMessage(R.string.error_invalid_email);
            return;
        }

        mForgotView.showLoading();
        mForgotInteractor.forgotPassword(email, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse response) {
                mForgotView.hideLoading();
                if (isViewAttached()) {
                    // The text handed to the dialog is the response's toString() result.
                    mForgotView.navigateToLoginScreen(response.toString());
                }
            }

            @Override
            public void onFailure(ApiError error, Throwable t) {
                if (isViewAttached()) {
                    mForgotView.hideLoading();
                    // A set ApiError means the server answered with an error. Otherwise the
                    // throwable from the failed call is turned into text.
                    if (error != null) {
                        mForgotView.showErrorMessage(error);
                    } else {
                        mForgotView.showErrorMessage(parseThrowableMessage(t));
                    }
                }
            }
        });
    }
}
