/*
 * Lists what the payment-method screen asks of its presenter: loading cards, adding a card and
 * switching methods.
 */
package com.pelvenor.sp.ui.workbalance.PaymentMethod;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface PaymentsPresenter extends BasePresenter {
    void listCards();

    void addCardClicked(int size);

    void changePaymentMethod(String paymentMethod);
}
