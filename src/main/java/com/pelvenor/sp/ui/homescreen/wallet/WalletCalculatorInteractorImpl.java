/*
 * Sends the wallet amount to the server through Retrofit and passes the outcome to an ApiListener.
 * The constructor creates the API interface once from the given Retrofit instance. editWallet
 * enqueues an asynchronous request and turns its three possible outcomes into the listener's two
 * callbacks.
 */
package com.pelvenor.sp.ui.homescreen.wallet;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class WalletCalculatorInteractorImpl extends BaseInteractorImpl implements WalletCalculatorInteractor {
    private ApiInterface mApiInterface;
    private Retrofit mRetrofit;

    public WalletCalculatorInteractorImpl(Retrofit mRetrofit) {
        this.mRetrofit = mRetrofit;
        // The API interface is created once here and reused for every request.
        mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void editWallet(double cash, final BaseInteractor.ApiListener apiListener) {
        Map<String, String> param = new HashMap<>();
        // The amount is sent as Java's double text, so 123.45 becomes "123.45" and 0 becomes
        // "0.0". Values of 10,000,000 or more use exponent form, such as "1.0E7".
        param.put("amount", cash + "");
        // enqueue runs the request asynchronously, and the resolver's callbacks deliver the
        // result.
        mApiInterface.driverWallet(RetrofitUtils.apiHeader(true), param).enqueue(new ResponseResolver<CommonResponse>() {

            @Override
            public void onSuccess(CommonResponse response) {
                apiListener.onSuccess(response);
            }

            @Override
            public void onError(ApiError error) {
                // A server error arrives as (error, null), and a transport failure on the next
                // callback as (null, t). The listener tells them apart by which argument is null.
                apiListener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable t) {
                apiListener.onFailure(null, t);
            }
        });
    }
}
