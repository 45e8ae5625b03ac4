/*
 * Mediates between the bookings list and the interactor. It shows the loader, asks for a page,
 * and, only while isViewAttached holds, hides the loader. It then passes the parsed ServiceDetails
 * to the view or routes the failure.
 */
package com.pelvenor.sp.ui.homescreen.services;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.ui.homescreen.services.model.ServiceDetails;

public class ServicesPresenterImpl extends BasePresenterImpl implements ServicesPresenter {

	private ServicesView mServicesView;
	private ServicesInteractor mServicesInteractor;

	ServicesPresenterImpl(ServicesView servicesView, ServicesInteractor servicesInteractor) {
		this.mServicesView = servicesView;
		this.mServicesInteractor = servicesInteractor;
	}

	@Override
	public void onLoadView(int limit, int skip, int serviceType) {

		mServicesView.showLoading();
		mServicesInteractor.getBookings(limit, skip, serviceType, new BaseInteractor.ApiListener() {
			@Override
			public void onSuccess(CommonResponse response) {

				// If the view is not attached, the result is dropped and nothing on the view is
				// touched.
				if (isViewAttached()) {
					mServicesView.hideLoading();
					mServicesView.showData(response.toResponseModel(ServiceDetails.class));

				}
			}

			@Override
			public void onFailure(ApiError apiError, Throwable throwable) {
				if (isViewAttached()) {
					mServicesView.hideLoading();
					if (apiError != null) {
						// A 401 clears the session through the interactor and restarts the app.
						// Other API errors are shown as they are, and transport failures are shown
						// with the message from parseThrowableMessage.
						if (apiError.getStatusCode() == 401) {
							mServicesInteractor.clearSessionManager();
							mServicesView.restartApp();

						} else {
							mServicesView.showErrorMessage(apiError);
						}
					} else {
						mServicesView.showErrorMessage(parseThrowableMessage(throwable));
					}
				}
			}
		});
	}

}
