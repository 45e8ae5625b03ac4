/*
 * Sends the card-list and payment-method requests through a Retrofit-built ApiInterface and turns
 * each outcome into a call on the given ApiListener. Server errors arrive as an ApiError with a
 * null Throwable, and transport failures as a Throwable with a null ApiError, so exactly one
 * argument of onFailure is set.
 */
package com.pelvenor.sp.ui.workbalance.PaymentMethod;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.CommonParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import retrofit2.Retrofit;

public class PaymentsInteractorImpl extends BaseInteractorImpl implements PaymentsInteractor {

    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    PaymentsInteractorImpl(Retrofit retrofit) {
        mRetrofit = retrofit;
        // The API proxy is created once here and reused by every request this class makes.
        mApiInterface = retrofit.create(ApiInterface.class);
    }


    @Override
    public void listCards(ApiListener apiListener) {
        mApiInterface.listCards(RetrofitUtils.apiHeader(true)).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response) {
                // A successful reply whose data is null calls neither onSuccess nor onFailure on
                // the listener.
                if (response.getData() != null)
                    apiListener.onSuccess(response);
            }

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

    @Override
    public void changePaymentMethod(String paymentMethod, ApiListener apiListener) {
        // The body is a one-entry map built with CommonParams, so choosing CARD sends
        // paymentMethod=CARD, with the same header helper that listCards uses.
        mApiInterface.changePaymentMethod(RetrofitUtils.apiHeader(true), new CommonParams.Builder()
                .add("paymentMethod",paymentMethod)
                        .build().getMap()).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response) {
                // The status code is compared as a string. A "400" code or null data is reported
                // as a failure with the server's message.
                if (response.getData() != null&&!response.getStatusCode().equals("400"))
                    apiListener.onSuccess(response);
                else
                    apiListener.onFailure(new ApiError(400, response.getMessage()), null);
            }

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
