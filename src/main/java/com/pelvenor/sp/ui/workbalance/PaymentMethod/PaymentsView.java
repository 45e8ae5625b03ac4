/*
 * Screen callbacks the payment-method presenter uses: show the loaded cards, open the add-card
 * screen and run Facebook verification.
 */
package com.pelvenor.sp.ui.workbalance.PaymentMethod;

import com.pelvenor.sp.ui.base.BaseView;
import com.pelvenor.sp.ui.workbalance.model.listcarddata.PaymentInfo;

public interface PaymentsView extends BaseView {

    void showAllCards(PaymentInfo cardsList);

    void navigateToAddCardScreen();

    void verifyFacebook();

}
