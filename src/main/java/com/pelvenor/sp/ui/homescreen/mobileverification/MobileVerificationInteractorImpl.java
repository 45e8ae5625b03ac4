/*
 * Sends the mobile-verification request through Retrofit and passes its outcome to a listener. The
 * constructor builds the ApiInterface proxy once from the given Retrofit. verifyOtp sends a single
 * field, "validated" set to "true", with the API header, and maps each ResponseResolver outcome
 * onto the listener.
 */
package com.pelvenor.sp.ui.homescreen.mobileverification;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class MobileVerificationInteractorImpl extends BaseInteractorImpl implements MobileVerificationInteractor {

    private ApiInterface mApiInterface;
    private Retrofit mRetrofit;

    public MobileVerificationInteractorImpl(Retrofit retrofit) {
        mRetrofit = retrofit;
        mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void verifyOtp(final ApiListener apiListener) {
        Map<String, String> params = new HashMap<>();
        params.put("validated", String.valueOf(true));
        mApiInterface.verifyMobileOTP(RetrofitUtils.apiHeader(true), params).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse mobileVerificationResponse) {
                apiListener.onSuccess(mobileVerificationResponse);
            }

            @Override
            public void onError(ApiError error) {
                // Server errors arrive as an ApiError with a null throwable, and transport
                // failures as a null ApiError with the throwable; callers branch on which one is
                // non-null.
                apiListener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable t) {
                apiListener.onFailure(null, t);
            }
        });
    }
}
