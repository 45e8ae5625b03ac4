/*
 * Sends a booking query to the server as a set of named parameters with an authorised header, and
 * turns the asynchronous Retrofit result into a listener callback. A server-reported error arrives
 * as an ApiError with a null Throwable. A transport failure arrives as a null ApiError with the
 * Throwable.
 */
package com.pelvenor.sp.ui.homescreen.emailus;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.CommonParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import retrofit2.Retrofit;

public class EmailUsInteractorImpl extends BaseInteractorImpl implements EmailUsInteractor {
    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    EmailUsInteractorImpl(Retrofit retrofit) {
        mRetrofit = retrofit;
        // The API proxy is created once here and reused for every query sent through this
        // instance.
        mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void addQueryToAdmin(String bookingId, String query, final ApiListener listener) {
        // The role is fixed to driver for every query sent from this screen.
        CommonParams params = new CommonParams.Builder()
                .add("query", query)
                .add("role", "driver")
                .add("bookingID", bookingId)
                .build();

        // The call is enqueued, so this method returns before any listener callback runs.
        mApiInterface.addQuery(RetrofitUtils.apiHeader(true), params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse data) {
                        listener.onSuccess(data);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        listener.onFailure(apiError, null);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        listener.onFailure(null, error);
                    }
                });
    }
}
