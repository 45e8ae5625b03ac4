/*
 * Contract for fetching one page of bookings and reporting to an ApiListener.
 */
package com.pelvenor.sp.ui.homescreen.services;

import com.pelvenor.sp.ui.base.BaseInteractor;

public interface ServicesInteractor extends BaseInteractor {

	void getBookings(int limit, int skip, int serviceType, ApiListener apiListener);
}
