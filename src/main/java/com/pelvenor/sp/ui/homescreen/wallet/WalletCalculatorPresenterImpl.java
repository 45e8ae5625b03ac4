/*
 * Coordinates a wallet update between the calculator screen and the interactor. editWallet shows
 * the loading indicator, then hands the amount to the interactor. On success it hides loading and
 * asks the view to save the same amount. On failure it shows either the server's error or a
 * message parsed from the exception, but only while the view is still attached.
 */
package com.pelvenor.sp.ui.homescreen.wallet;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;

public class WalletCalculatorPresenterImpl extends BasePresenterImpl implements WalletCalculatorPresenter {


    private WalletCalculatorView mWalletCalculatorView;
    private WalletCalculatorInteractor mWalletCalculatorInteractor;

    public WalletCalculatorPresenterImpl(WalletCalculatorView mWalletCalculatorView, WalletCalculatorInteractor mWalletCalculatorInteractor) {
        this.mWalletCalculatorView = mWalletCalculatorView;
        this.mWalletCalculatorInteractor = mWalletCalculatorInteractor;
    }

    @Override
    public void editWallet(final double wallet) {
        // The loading indicator is shown before the request so the user sees progress until a
        // callback hides it.
        mWalletCalculatorView.showLoading();
        mWalletCalculatorInteractor.editWallet(wallet, new BaseInteractor.ApiListener() {

            @Override
            public void onSuccess(CommonResponse response) {
                mWalletCalculatorView.hideLoading();
                // The amount saved is the one that was sent, not a value read from the response.
                mWalletCalculatorView.saveWallet(wallet);
            }

            @Override
            public void onFailure(ApiError error, Throwable t) {
                // A failure is shown only while the view is attached.
                if (isViewAttached()) {
                    mWalletCalculatorView.hideLoading();
                    // A server ApiError is shown as it is. A null error means a transport failure,
                    // so the Throwable is turned into a message instead.
                    if (error != null) {
                        mWalletCalculatorView.showErrorMessage(error);
                    } else {
                        mWalletCalculatorView.showErrorMessage(parseThrowableMessage(t));
                    }
                }
            }
        });
    }

}
