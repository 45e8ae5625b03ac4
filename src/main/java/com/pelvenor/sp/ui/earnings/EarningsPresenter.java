/*
 * Presenter contract through which the view reports a chosen date range.
 */
package com.pelvenor.sp.ui.earnings;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface EarningsPresenter extends BasePresenter {
    void onDateSelected(String from, String to);

}
