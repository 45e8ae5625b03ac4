/*
 * Callbacks the presenter uses to hand add-balance results to the screen, on top of BaseView's
 * loading, message and restart calls.
 */
package com.pelvenor.sp.ui.workbalance.addbalance;

import com.pelvenor.sp.ui.base.BaseView;
import com.pelvenor.sp.ui.workbalance.addbalance.model.RechargeResponse;
import com.pelvenor.sp.ui.workbalance.addbalance.model.TextsModel;
import com.pelvenor.sp.ui.workbalance.model.listcarddata.PaymentInfo;

public interface AddBalanceView extends BaseView {
    void showAllCards(PaymentInfo paymentInfo);

    void getMessage(TextsModel value);

    void onChangeSuccess(String method);

    void verifyFacebook();

    /**
     * Gets the recharge reply with totalPay already replaced by the locally reduced stored value.
     */
    void success(RechargeResponse rechargeResponse);


}
