/*
 * Drives the checkout confirm step: it shows a loader and asks the interactor for the work
 * balance. On success it writes the new balance and total pay into the stored user data, then
 * tells the view to leave the screen.
 */
package com.pelvenor.sp.ui.homescreen.checkout;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenter;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.ui.workbalance.addbalance.model.RechargeResponse;

public class CheckoutPresenterImpl extends BasePresenterImpl implements BasePresenter {

    private CheckoutInteractor mCheckoutInteractor;
    private CheckoutView mCheckoutView;

    public CheckoutPresenterImpl(CheckoutView checkoutView, CheckoutInteractor checkoutInteractor) {
        this.mCheckoutView = checkoutView;
        this.mCheckoutInteractor = checkoutInteractor;
    }

    public void getWorkBalance() {
        mCheckoutView.showLoading();
        mCheckoutInteractor.getWorkBalance(new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse response) {
                RechargeResponse wbResponse = response.toResponseModel(RechargeResponse.class);
                LoginResponse userData = CommonData.getUserData();
                // The response is decoded into RechargeResponse, and only the driver's two balance
                // fields change; the rest of the user data stays as stored.
                userData.getDriver().setWorkBalance(wbResponse.getWorkBalance());
                userData.getDriver().setTotalPay(wbResponse.getTotalPay());
                CommonData.saveUserData(userData);
                mCheckoutView.hideLoading();
                // The save comes before finishScreen, so the stored copy holds the new balance by
                // the time navigation starts.
                mCheckoutView.finishScreen();
            }

            @Override
            public void onFailure(ApiError error, Throwable t) {
                mCheckoutView.hideLoading();
                // A server ApiError is shown as it is; otherwise the inherited
                // parseThrowableMessage turns the throwable into a message.
                if (error != null) {
                    mCheckoutView.showErrorMessage(error);
                } else {
                    mCheckoutView.showErrorMessage(parseThrowableMessage(t));
                }
            }
        });
    }
}
