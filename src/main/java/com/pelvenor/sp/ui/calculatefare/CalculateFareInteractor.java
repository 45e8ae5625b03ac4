package com.pelvenor.sp.ui.calculatefare;

import com.pelvenor.sp.ui.base.BaseInteractor;

public interface CalculateFareInteractor extends BaseInteractor {

    /**
     * edit chooses between editing a bid and making a new one. The outcome arrives through
     * apiListener.
     */
    void sendRequest(String bookingId, String amount, boolean edit,ApiListener apiListener);

}
