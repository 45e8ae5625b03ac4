/*
 * Sends the reset-password request for an email and forwards the Retrofit outcome to the
 * ApiListener.
 */
package com.pelvenor.sp.ui.onboarding.forgotpassword;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class ForgotPasswordInteractorImpl extends BaseInteractorImpl implements ForgotPasswordInteractor {

    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    public ForgotPasswordInteractorImpl(Retrofit retrofit) {
        this.mRetrofit = retrofit;
        mApiInterface = this.mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void forgotPassword(String email, ApiListener listener) {
        // The body holds the email and the fixed role "driver". apiHeader is called with false,
        // unlike the access-token login, which passes true.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("role", "driver");
        mApiInterface.getResetPasswordToken(RetrofitUtils.apiHeader(false), params).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response) {
                listener.onSuccess(response);
            }

            @Override
            public void onError(ApiError e) {
                // Server errors pass a null throwable and transport failures pass a null ApiError.
                // This matches the presenter's branch on which one is set.
                listener.onFailure(e, null);
            }

            @Override
            public void onFailure(Throwable t) {
                listener.onFailure(null, t);
            }
        });
    }
}
