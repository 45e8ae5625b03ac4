/*
 * Declares the network call that sends a wallet amount to the server and reports back through an
 * ApiListener.
 */
package com.pelvenor.sp.ui.homescreen.wallet;

import com.pelvenor.sp.ui.base.BaseInteractor;

public interface WalletCalculatorInteractor extends BaseInteractor {
    void editWallet(double cash, ApiListener apiListener);
}
