/*
 * View contract adding the single callback the presenter calls once the work balance is saved.
 */
package com.pelvenor.sp.ui.homescreen.checkout;

import com.pelvenor.sp.ui.base.BaseView;

public interface CheckoutView extends BaseView {
    void finishScreen();
}
