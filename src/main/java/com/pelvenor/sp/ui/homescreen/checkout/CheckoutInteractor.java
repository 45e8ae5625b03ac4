/*
 * Contract for fetching the work balance, with results reported through an ApiListener.
 */
package com.pelvenor.sp.ui.homescreen.checkout;

import com.pelvenor.sp.ui.base.BaseInteractor;

public interface CheckoutInteractor extends BaseInteractor {
    void getWorkBalance(ApiListener apiListener);
}
