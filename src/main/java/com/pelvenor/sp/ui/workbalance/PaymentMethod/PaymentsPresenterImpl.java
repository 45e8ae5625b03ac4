/*
 * Drives the payment-method screen. It shows a loader and calls the interactor, and when a reply
 * comes back it hides the loader and either hands the parsed card list to the view or routes the
 * failure through one shared error handler. Success results reach the view only while
 * isViewAttached holds.
 */
package com.pelvenor.sp.ui.workbalance.PaymentMethod;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.ui.workbalance.model.listcarddata.PaymentInfo;

public class PaymentsPresenterImpl extends BasePresenterImpl implements PaymentsPresenter {
    private PaymentsView mPaymentsView;
    private PaymentsInteractor mPaymentsInteractor;

    PaymentsPresenterImpl(PaymentsView paymentsView, PaymentsInteractor paymentsInteractor) {
        mPaymentsView = paymentsView;
        mPaymentsInteractor = paymentsInteractor;
    }

    @Override
    public void listCards() {
        mPaymentsView.showLoading();
        mPaymentsInteractor.listCards(new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                if (isViewAttached()) {
                    mPaymentsView.hideLoading();
                    // The generic response is converted into a PaymentInfo before the view sees
                    // it.
                    mPaymentsView.showAllCards(commonResponse.toResponseModel(PaymentInfo.class));
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                handleError(apiError, throwable);
            }
        });
    }

    /**
     * Hides the loader first, so every failure path dismisses it. A 401 clears the session and
     * restarts the app, a 409 calls verifyFacebook on the view, and any other code shows the
     * server's message. With no ApiError, the message is parsed from the Throwable instead.
     */
    private void handleError(ApiError apiError, Throwable throwable) {
        mPaymentsView.hideLoading();
        if (apiError != null) {
            if (apiError.getStatusCode() == 401) {
                mPaymentsInteractor.clearSessionManager();
                mPaymentsView.restartApp();
            } else if (apiError.getStatusCode() == 409) {
                mPaymentsView.verifyFacebook();
            } else
                mPaymentsView.showErrorMessage(apiError.getMessage());
        } else {
            mPaymentsView.showErrorMessage(parseThrowableMessage(throwable));
        }
    }


    @Override
    public void addCardClicked(int size) {
        //call navigateToAddCardScreen
        mPaymentsView.navigateToAddCardScreen();

    }

    @Override
    public void changePaymentMethod(String paymentMethod) {

        mPaymentsView.showLoading();
        mPaymentsInteractor.changePaymentMethod(paymentMethod, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // On success only the loader is hidden, because the activity has already saved and
                // redrawn the new choice before calling.
                if (isViewAttached()) {
                    mPaymentsView.hideLoading();
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                handleError(apiError, throwable);
            }
        });

    }
}
