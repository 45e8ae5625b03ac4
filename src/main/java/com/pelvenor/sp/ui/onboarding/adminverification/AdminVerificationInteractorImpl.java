/*
 * Sends the access-token login request and maps Retrofit's three outcomes onto the two ApiListener
 * callbacks.
 */
package com.pelvenor.sp.ui.onboarding.adminverification;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class AdminVerificationInteractorImpl extends BaseInteractorImpl implements AdminVerificationInteractor {

    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    public AdminVerificationInteractorImpl(Retrofit retrofit) {
        this.mRetrofit = retrofit;
        // The API proxy is created once per interactor and reused for every call.
        mApiInterface = this.mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void accessTokenLogin(ApiListener listener) {
        // The body carries the token from CommonData.getFcmToken() and a fixed device type.
        // apiHeader is called with true here, while the reset-password call passes false.
        Map<String, String> params = new HashMap<>();
        params.put("deviceToken", CommonData.getFcmToken());
        params.put("deviceType", "ANDROID");
        mApiInterface.accessTokenLogin(RetrofitUtils.apiHeader(true), params).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response) {
                listener.onSuccess(response);
            }

            @Override
            public void onError(ApiError e) {
                // A server-reported error arrives with a null throwable, and a transport failure
                // arrives with a null ApiError. The listener tells them apart by which argument is
                // non-null.
                listener.onFailure(e, null);
            }

            @Override
            public void onFailure(Throwable t) {
                listener.onFailure(null, t);
            }
        });
    }
}
