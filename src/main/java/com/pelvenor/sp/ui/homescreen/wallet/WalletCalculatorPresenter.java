/*
 * Declares the presenter action that submits a new wallet amount.
 */
package com.pelvenor.sp.ui.homescreen.wallet;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface WalletCalculatorPresenter extends BasePresenter {
    void editWallet(double cash);
}
