/*
 * Presenter contract for the query screen; it receives a submit with the booking id and the
 * trimmed text.
 */
package com.pelvenor.sp.ui.homescreen.emailus;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface EmailUsPresenter extends BasePresenter {
    void onSubmitClicked(String bookingId, String query);
}
