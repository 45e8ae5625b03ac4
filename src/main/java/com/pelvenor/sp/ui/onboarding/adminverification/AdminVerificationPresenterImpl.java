/*
 * Runs the approval check. It shows the loader, calls the interactor, and on success converts the
 * generic response into a LoginResponse. It navigates home only when the view is still attached
 * and the account is verified. An unverified result just hides the loader and stays on this
 * screen. Failures hide the loader and show an error, but only while the view is attached.
 */
package com.pelvenor.sp.ui.onboarding.adminverification;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;

public class AdminVerificationPresenterImpl extends BasePresenterImpl implements AdminVerificationPresenter {
    private AdminVerificationView mAdminView;
    private AdminVerificationInteractor mAdminInteractor;

    public AdminVerificationPresenterImpl(AdminVerificationView adminView, AdminVerificationInteractor adminInteractor) {
        this.mAdminView = adminView;
        this.mAdminInteractor = adminInteractor;
    }

    @Override
    public void checkAdminVerification() {
        mAdminView.showLoading();
        mAdminInteractor.accessTokenLogin(new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse response) {
                LoginResponse loginResponse = response.toResponseModel(LoginResponse.class);
                mAdminView.hideLoading();
                if (isViewAttached() && loginResponse.isAdminVerified()) {
                    mAdminView.navigateToHomeScreen(loginResponse);
                }
            }

            @Override
            public void onFailure(ApiError error, Throwable t) {
                if (isViewAttached()) {
                    mAdminView.hideLoading();
                    if (error != null) {
                        // A 401 status clears the stored session through the interactor before the
                        // error is shown.
                        if (error.getStatusCode() == 401) {
                            mAdminInteractor.clearSessionManager();
                        }
                        mAdminView.showErrorMessage(error);
                    } else {
                        mAdminView.showErrorMessage(parseThrowableMessage(t));
                    }
                }
            }
        });
    }
}
