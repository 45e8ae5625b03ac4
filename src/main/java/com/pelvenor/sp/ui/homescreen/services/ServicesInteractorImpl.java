/*
 * Fetches one page of bookings over Retrofit. The service type becomes a JSON array of status
 * codes, which is sent with limit and skip as request parameters. The asynchronous result is
 * handed to the caller's ApiListener.
 */
package com.pelvenor.sp.ui.homescreen.services;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.CommonParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ServicesInteractorImpl extends BaseInteractorImpl implements ServicesInteractor {

	private Retrofit mRetrofit;
	private ApiInterface mApiInterface;


	/**
	 * The API interface is created once here and reused for every request.
	 */
	ServicesInteractorImpl(Retrofit retrofit) {
		this.mRetrofit = retrofit;
		mApiInterface = retrofit.create(ApiInterface.class);
	}

	@Override
	public void getBookings(int limit, int skip, int serviceType, final ApiListener apiListener) {
		JSONArray currStatus = new JSONArray();
		// Type 0 sends five status codes and type 1 sends one. Any other value, including the 2
		// used by the pager and the -1 default, sends two.
		if (serviceType == 0) {
			currStatus.put(7);
			currStatus.put(8);
			currStatus.put(11);
			currStatus.put(12);
			currStatus.put(5);
		} else if (serviceType == 1) {
			currStatus.put(0);
		} else {
			currStatus.put(0);
			currStatus.put(1);
		}
		CommonParams params = new CommonParams.Builder()
								  .add("limit", limit)
								  .add("skip", skip)
								  .add("currentStatus", currStatus)
								  .build();
		Call<CommonResponse> responseCall = mApiInterface.getBookings(RetrofitUtils.apiHeader(true), params.getMap());

		// enqueue returns at once, and the listener is called later from the resolver's callbacks.
		responseCall.enqueue(new ResponseResolver<CommonResponse>() {
			@Override
			public void onSuccess(CommonResponse data) {
				apiListener.onSuccess(data);
			}

			// A server error arrives as (apiError, null) and a transport failure as (null,
			// throwable), so the presenter can tell them apart by which argument is non-null.
			@Override
			public void onError(ApiError apiError) {
				apiListener.onFailure(apiError, null);
			}

			@Override
			public void onFailure(Throwable throwable) {
				apiListener.onFailure(null, throwable);
			}
		});
	}
}
