/*
 * Contract for sending a user's booking query to the server and reporting the outcome through an
 * ApiListener.
 */
package com.pelvenor.sp.ui.homescreen.emailus;

import com.pelvenor.sp.ui.base.BaseInteractor;

public interface EmailUsInteractor extends BaseInteractor {
    void addQueryToAdmin(String bookingId, String query, ApiListener listener);
}
