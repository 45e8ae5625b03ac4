/*
 * Callbacks the presenter needs from the add-card screen: tokenize a card for a user id and email,
 * and show a success message.
 */
package com.pelvenor.sp.ui.workbalance.addcard;

import com.paymentez.android.model.Card;
import com.pelvenor.sp.ui.base.BaseView;

public interface AddCardView extends BaseView {

    void getPaymentToken(String uid, String email, Card card);

    void showSuccessMessage(String message);
}
