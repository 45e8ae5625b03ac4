/*
 * Network calls behind the add-balance screen; each one reports its outcome through the given
 * ApiListener.
 */
package com.pelvenor.sp.ui.workbalance.addbalance;

import com.pelvenor.sp.ui.base.BaseInteractor;

public interface AddBalanceInteractor extends BaseInteractor {
    void listCards(BaseInteractor.ApiListener apiListener);

    void rechargeWorkBalance(double amount, String paymentMethod, BaseInteractor.ApiListener apiListener);

    void getMessage(String messageId, BaseInteractor.ApiListener apiListener);

    void changePaymentMethod(String method, BaseInteractor.ApiListener apiListener);
}
