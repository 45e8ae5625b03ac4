/*
 * Declares the view callback that stores an amount the server has accepted.
 */
package com.pelvenor.sp.ui.homescreen.wallet;

import com.pelvenor.sp.ui.base.BaseView;

public interface WalletCalculatorView extends BaseView {
    void saveWallet(double wallet);
}
