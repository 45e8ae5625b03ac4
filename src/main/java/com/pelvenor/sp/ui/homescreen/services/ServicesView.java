/*
 * View contract that adds showData for one parsed page of bookings.
 */
package com.pelvenor.sp.ui.homescreen.services;

import com.pelvenor.sp.ui.base.BaseView;
import com.pelvenor.sp.ui.homescreen.services.model.ServiceDetails;

public interface ServicesView extends BaseView {

	void showData(ServiceDetails data);
}
