/*
 * Declares the two network calls of the payment-method screen, each reporting back through an
 * ApiListener.
 */
package com.pelvenor.sp.ui.workbalance.PaymentMethod;

import com.pelvenor.sp.ui.base.BaseInteractor;

public interface PaymentsInteractor extends BaseInteractor {

    public void listCards(ApiListener apiListener);

    void changePaymentMethod(String paymentMethod, ApiListener apiListener);
}
