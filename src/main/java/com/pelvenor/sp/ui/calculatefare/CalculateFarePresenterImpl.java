/*
 * Validates an entered amount, sends it through the interactor as a two-decimal string, and routes
 * the answer back to the view. Loading is shown before the request and hidden in either outcome,
 * but only while a view is still attached.
 */
package com.pelvenor.sp.ui.calculatefare;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.util.DecimalUtil;
import com.pelvenor.sp.util.ValidationUtil;

public class CalculateFarePresenterImpl extends BasePresenterImpl implements CalculateFarePresenter {

    private CalculateFareView mCalculateFareView;
    private CalculateFareInteractor mCalculateFareInteractor;

    CalculateFarePresenterImpl(CalculateFareView calculateFareView, CalculateFareInteractor calculateFareInteractor) {
        mCalculateFareView = calculateFareView;
        mCalculateFareInteractor = calculateFareInteractor;

    }

    @Override
    public void onSendFareClicked(String bookingId, final String amount, boolean edit) {

        // New bids and edits are both validated.
        if (!ValidationUtil.checkAmount(amount)) {
            mCalculateFareView.showErrorMessage(R.string.error_invalid_amount);
            return;
        }

        mCalculateFareView.showLoading();
        // amount parses as a double here, because checkAmount accepted it.
        mCalculateFareInteractor.sendRequest(bookingId, DecimalUtil.twoDecimal(Double.valueOf(amount)), edit,new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse response) {
                // After onDetach the view is gone, so the result is dropped.
                if (isViewAttached()) {
                    mCalculateFareView.hideLoading();
                    // The success message reuses the same two-decimal formatting of amount, not
                    // data from the response.
                    mCalculateFareView.showSuccessMessage(DecimalUtil.twoDecimal(Double.valueOf(amount)));
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable th) {

                if (isViewAttached()) {
                    mCalculateFareView.hideLoading();

                    // A null apiError means the failure is a throwable, which
                    // parseThrowableMessage turns into text.
                    if (apiError != null)
                        // 401: session is no longer valid
                        if (apiError.getStatusCode() == 401) {
                            // The stored session is cleared before the restart, so the app starts
                            // again without it.
                            mCalculateFareInteractor.clearSessionManager();
                            mCalculateFareView.restartApp();
                        } else
                            mCalculateFareView.showErrorMessage(apiError);
                    else
                        mCalculateFareView.showErrorMessage(parseThrowableMessage(th));
                }
            }


        });

    }
}
