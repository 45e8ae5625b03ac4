/*
 * Connects AddBalanceView to AddBalanceInteractor. Each public method shows loading and calls the
 * matching interactor method. On success, if the view is still attached, it hides loading and
 * passes a model parsed with toResponseModel. Failures in listCards and rechargeWorkBalance go
 * through handleError; changePaymentMethod uses a variant that also sends 409 to verifyFacebook;
 * getMessage only shows the error text. rechargeWorkBalance also updates the stored user data with
 * the new balances.
 */
package com.pelvenor.sp.ui.workbalance.addbalance;

import android.util.Log;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.ui.workbalance.addbalance.model.RechargeResponse;
import com.pelvenor.sp.ui.workbalance.addbalance.model.TextsModel;
import com.pelvenor.sp.ui.workbalance.model.listcarddata.PaymentInfo;

public class AddBalancePresenterImpI extends BasePresenterImpl {

    private AddBalanceView mAddBalanceView;
    private AddBalanceInteractor mAddBalanceInteractor;

    public AddBalancePresenterImpI(AddBalanceView view, AddBalanceInteractor interactor) {
        mAddBalanceView = view;
        mAddBalanceInteractor = interactor;
    }

    public void listCards() {
        mAddBalanceView.showLoading();
        mAddBalanceInteractor.listCards(new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse data) {
                // A reply that arrives after the view detaches is ignored.
                if (isViewAttached()) {
                    mAddBalanceView.hideLoading();
                    PaymentInfo paymentInfo = data.toResponseModel(PaymentInfo.class);
                    mAddBalanceView.showAllCards(paymentInfo);
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                handleError(apiError, throwable);
            }
        });
    }

    /**
     * amount is final because the anonymous listener captures it to adjust total pay.
     */
    public void rechargeWorkBalance(final double amount, String paymentMethod) {
        mAddBalanceView.showLoading();
        mAddBalanceInteractor.rechargeWorkBalance(amount, paymentMethod, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse data) {
                if (isViewAttached()) {
                    mAddBalanceView.hideLoading();
                    RechargeResponse rechargeResponse = data.toResponseModel(RechargeResponse.class);
                    mAddBalanceView.showSuccessMessage();
                    LoginResponse loginResponse = CommonData.getUserData();
                    // The work balance comes from the server, but total pay is reduced here by the
                    // charged amount, whatever the payment method. Example: total pay 30.0 and
                    // amount 10.0 save 20.0, which is also copied into the response the view
                    // receives.
                    loginResponse.getDriver().setWorkBalance(rechargeResponse.getWorkBalance());
                    loginResponse.getDriver().setTotalPay(loginResponse.getDriver().getTotalPay() - amount);
                    CommonData.saveUserData(loginResponse);
                    rechargeResponse.setTotalPay(loginResponse.getDriver().getTotalPay());
                    mAddBalanceView.success(rechargeResponse);
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                // String.valueOf keeps a null throwable message from breaking the log call; it
                // logs "null" instead.
                if (throwable!=null){
                    throwable.printStackTrace();
                    Log.e("Credit Card Error", String.valueOf(throwable.getMessage()));
                }
                if (apiError != null) {
                    Log.e("Credit Card Error", apiError.getMessage());
                }
                handleError(apiError, throwable);
            }
        });
    }

    public void getMessage(String messageId) {
        mAddBalanceView.showLoading();
        mAddBalanceInteractor.getMessage(messageId, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse data) {
                if (isViewAttached()) {
                    mAddBalanceView.hideLoading();
                    TextsModel textsModel = data.toResponseModel(TextsModel.class);
                    mAddBalanceView.getMessage(textsModel);
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                // Prefers the ApiError message. With no ApiError, it uses the text parsed from the
                // throwable.
                mAddBalanceView.showErrorMessage(apiError != null ? apiError.getMessage() : parseThrowableMessage(throwable));
            }
        });
    }

    public void changePaymentMethod(String method) {
        mAddBalanceView.showLoading();
        mAddBalanceInteractor.changePaymentMethod(method, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse data) {
                if (isViewAttached()) {
                    mAddBalanceView.hideLoading();
                    // method is the value sent, not a value read from the reply; the view stores
                    // it as the new method.
                    mAddBalanceView.onChangeSuccess(method);
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                // This uses handlePaymentMethodError so that a 409 leads to verifyFacebook.
                handlePaymentMethodError(apiError, throwable);
            }
        });
    }

    /**
     * 401 clears the session and restarts the app, 409 asks the view to verify, and any other code
     * shows its message. Without an ApiError, the throwable's parsed message is shown. For
     * example, the interactor's 400 built from a "400" body status ends in the third branch.
     */
    private void handlePaymentMethodError(ApiError apiError, Throwable throwable) {
        mAddBalanceView.hideLoading();
        if (apiError != null) {
            if (apiError.getStatusCode() == 401) {
                mAddBalanceInteractor.clearSessionManager();
                mAddBalanceView.restartApp();
            } else if (apiError.getStatusCode() == 409) {
                mAddBalanceView.verifyFacebook();
            } else {
                mAddBalanceView.showErrorMessage(apiError.getMessage());
            }
        } else {
            mAddBalanceView.showErrorMessage(parseThrowableMessage(throwable));
        }
    }

    /**
     * Same as handlePaymentMethodError but without the 409 case, so a 409 only shows its message.
     */
    private void handleError(ApiError apiError, Throwable throwable) {
        mAddBalanceView.hideLoading();
        if (apiError != null) {
            if (apiError.getStatusCode() == 401) {
                mAddBalanceInteractor.clearSessionManager();
                mAddBalanceView.restartApp();
            } else {
                mAddBalanceView.showErrorMessage(apiError.getMessage());
            }
        } else {
            mAddBalanceView.showErrorMessage(parseThrowableMessage(throwable));
        }
    }
}
