/*
 * Declares the booking network operations: cancel, no-show, status update, info lookup, token
 * login and not-delivered. Each takes an ApiListener and reports its outcome through it rather
 * than returning a value.
 */
package com.pelvenor.sp.ui.homescreen.booking;

import com.pelvenor.sp.ui.base.BaseInteractor;

public interface BookingInteractor extends BaseInteractor {
    void cancelBooking(String bookingId, String reason, ApiListener apiListener);

    void bookingNotShow(String bookingId, ApiListener apiListener);

    void updateStatus(String bookingId, String status, String statusText, ApiListener apiListener);

    void getInfoData(String bookingId, ApiListener apiListener);

    void accessTokenLogin(ApiListener apiListener);

    void notDelivered(String bookingId, String notDeliveredReason, ApiListener apiListener);
}
