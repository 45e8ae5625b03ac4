/*
 * Actions for the add-card screen: validate and fill a card for tokenizing, register the resulting
 * token, and record that the card step was skipped.
 */
package com.pelvenor.sp.ui.workbalance.addcard;

import com.paymentez.android.model.Card;
import com.pelvenor.sp.ui.base.BasePresenter;
import com.pelvenor.sp.ui.workbalance.model.addcarddata.AddCardData;

public interface AddCardPresenter extends BasePresenter {

    void onAddCardClicked(AddCardData cardData, Card card);

    void addCard(String cardToken, boolean defaultCard);

    void setIsSkipTrue();
}
