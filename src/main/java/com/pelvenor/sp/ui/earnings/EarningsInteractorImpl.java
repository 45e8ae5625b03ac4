/*
 * Requests earnings for a date range and relays the result to an ApiListener. Success goes to
 * onSuccess. An API error goes to onFailure(apiError, null). A transport failure goes to
 * onFailure(null, throwable).
 */
package com.pelvenor.sp.ui.earnings;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.CommonParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import retrofit2.Retrofit;

public class EarningsInteractorImpl extends BaseInteractorImpl implements BaseInteractor {
    private ApiInterface apiInterface;
    private final Retrofit retrofitBuilder;


    /**
     * Builds apiInterface from the given Retrofit instance. getDriverEarnings sends its request
     * through RestClient.getApiInterface() instead.
     */
    EarningsInteractorImpl(Retrofit retrofitBuilder) {
        this.retrofitBuilder = retrofitBuilder;
        this.apiInterface = retrofitBuilder.create(ApiInterface.class);
    }

    /**
     * Sends startDate and endDate as query map entries, with headers from apiHeader(true). The
     * call is asynchronous, so the listener is called later from the enqueue callbacks.
     */
    public void getDriverEarnings(String startDate, String endDate, final BaseInteractor.ApiListener mApiListener){
        CommonParams params = new CommonParams.Builder()
                .add("startDate", startDate)
                .add("endDate", endDate)
                .build();

        RestClient.getApiInterface().getEarnings(RetrofitUtils.apiHeader(true), params.getMap()).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                mApiListener.onSuccess(commonResponse);
            }

            @Override
            public void onError(ApiError apiError) {
                mApiListener.onFailure(apiError,null);
            }

            @Override
            public void onFailure(Throwable t) {
                mApiListener.onFailure(null,t);
            }
        });
    }


}
