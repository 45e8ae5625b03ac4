/*
 * Validates and submits a query, showing a loader while the interactor's request runs and routing
 * the result back to the view. On success it touches the view only if the view is still attached.
 * On failure it hides the loader and either shows the error text or, for a 401 status, clears the
 * stored session and restarts the app.
 */
package com.pelvenor.sp.ui.homescreen.emailus;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;

public class EmailUsPresenterImpl extends BasePresenterImpl implements EmailUsPresenter {
    private EmailUsView mEmailUsView;
    private EmailUsInteractor mEmailUsInteractor;

    EmailUsPresenterImpl(EmailUsView emailUsView, EmailUsInteractor emailUsInteractor) {
        mEmailUsInteractor = emailUsInteractor;
        mEmailUsView = emailUsView;
    }

    @Override
    public void onSubmitClicked(String bookingId, String query) {
        // An empty query returns before the loader is shown, so no request is made and the user
        // gets no feedback.
        if (query.isEmpty()) {
            return;
        }

        mEmailUsView.showLoading();

        mEmailUsInteractor.addQueryToAdmin(bookingId, query, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                if (isViewAttached()) {
                    mEmailUsView.hideLoading();
                    mEmailUsView.showSuccessMessage(commonResponse.getMessage());
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable error) {
                if (apiError != null) {
                    mEmailUsView.hideLoading();
                    // For a 401 status the stored session is cleared first, and only then is the
                    // app restarted instead of showing a message.
                    if (apiError.getStatusCode() == 401) {
                        mEmailUsInteractor.clearSessionManager();
                        mEmailUsView.restartApp();
                    } else {
                        mEmailUsView.showErrorMessage(apiError.getMessage());
                    }
                } else {
                    mEmailUsView.hideLoading();
                    // With no ApiError the Throwable carries the failure, and the base class turns
                    // it into display text.
                    mEmailUsView.showErrorMessage(parseThrowableMessage(error));
                }
            }
        });
    }
}
