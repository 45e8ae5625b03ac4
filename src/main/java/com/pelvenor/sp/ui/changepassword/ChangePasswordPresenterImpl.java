/*
 * Validates the three change-password inputs and, only when all of them pass, shows loading and
 * asks the interactor to send the change. Results come back through an ApiListener whose callbacks
 * do nothing unless the view is still attached. Each result hides the loading indicator first,
 * then shows success, shows an error, or restarts the app on an unauthorized response.
 */
package com.pelvenor.sp.ui.changepassword;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.util.ValidationUtil;

/**
 * <h>ChangePasswordPresenterImpl</h>
 * @description : This class is an implementation of {@link ChangePasswordPresenter}
 * and communicate with {@link ChangePasswordActivity} and {@link ChangePasswordInteractorImpl}
 */
public class ChangePasswordPresenterImpl extends BasePresenterImpl implements ChangePasswordPresenter {

    private ChangePasswordView mChangePasswordView;
    private ChangePasswordInteractor mChangePasswordInteractor;

    ChangePasswordPresenterImpl(ChangePasswordView mChangePasswordView, ChangePasswordInteractor mChangePasswordInteractor) {
        this.mChangePasswordView = mChangePasswordView;
        this.mChangePasswordInteractor = mChangePasswordInteractor;
    }

    @Override
    public void onSavePasswordClicked(String currentPassword, String newPassword, String confirmNewPassword) {
        // Each check returns 1 on success. Any other code is handed to the view as the error to
        // show, and the first failing check ends the method. The current and new passwords are
        // checked with false, while the confirmation is checked with true.
        int result = ValidationUtil.checkPassword(currentPassword, false);
        if (result != 1) {
            mChangePasswordView.showErrorMessage(result);
            return;
        }
        result = ValidationUtil.checkPassword(newPassword, false);
        if (result != 1) {
            mChangePasswordView.showErrorMessage(result);
            return;
        }
        result = ValidationUtil.checkPassword(confirmNewPassword, true);
        if (result != 1) {
            mChangePasswordView.showErrorMessage(result);
            return;
        }
        // Matching is checked only after every field has passed its own check.
        result = ValidationUtil.comparePassword(newPassword, confirmNewPassword);
        if (result != 1) {
            mChangePasswordView.showErrorMessage(result);
            return;
        }
        mChangePasswordView.showLoading();
        mChangePasswordInteractor.changePassword(currentPassword, newPassword, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                if (isViewAttached()) {
                    mChangePasswordView.hideLoading();
                    mChangePasswordView.showSuccessMessage(commonResponse.getMessage());
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                if (isViewAttached()) {
                    mChangePasswordView.hideLoading();
                    if (apiError != null) {
                        // A 401 clears the stored session and restarts the app instead of showing
                        // an error.
                        if (apiError.getStatusCode() == 401) {
                            mChangePasswordInteractor.clearSessionManager();
                            mChangePasswordView.restartApp();
                        } else {
                            mChangePasswordView.showErrorMessage(apiError);
                        }
                    }
                    else
                        mChangePasswordView.showErrorMessage(parseThrowableMessage(throwable));
                }
            }
        });
    }
}
