/*
 * Presenter contract that loads one page of bookings for a service type.
 */
package com.pelvenor.sp.ui.homescreen.services;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface ServicesPresenter extends BasePresenter {
	void onLoadView(int limit, int skip, int serviceType);
}
