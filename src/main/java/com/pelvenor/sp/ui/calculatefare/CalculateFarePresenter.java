/*
 * Presenter contract: handles a bid submission with booking id, amount and edit flag.
 */
package com.pelvenor.sp.ui.calculatefare;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface CalculateFarePresenter extends BasePresenter {

    void onSendFareClicked(String bookingId, String amount, boolean edit);

}
