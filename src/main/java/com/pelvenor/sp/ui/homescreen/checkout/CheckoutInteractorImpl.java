/*
 * Sends the work-balance request through Retrofit asynchronously and maps its three outcomes onto
 * the listener's success and two-argument failure calls.
 */
package com.pelvenor.sp.ui.homescreen.checkout;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import retrofit2.Retrofit;

public class CheckoutInteractorImpl extends BaseInteractorImpl implements CheckoutInteractor {
    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    public CheckoutInteractorImpl(Retrofit retrofit) {
        mRetrofit = retrofit;
        // The API proxy is created once per interactor and reused for every request.
        mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void getWorkBalance(final BaseInteractor.ApiListener apiListener) {
        // enqueue runs the call asynchronously; the result only reaches the caller through
        // ResponseResolver's callbacks, since this method returns nothing.
        mApiInterface.getWorkBalance(RetrofitUtils.apiHeader(true)).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response) {
                apiListener.onSuccess(response);
            }

            @Override
            public void onError(ApiError error) {
                // A server-reported error arrives with a null throwable and a transport failure
                // with a null error, so the listener can tell them apart by which argument is set.
                apiListener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable t) {
                apiListener.onFailure(null, t);
            }
        });
    }
}
