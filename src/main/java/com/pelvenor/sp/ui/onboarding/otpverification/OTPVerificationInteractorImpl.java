/*
 * Sends the code-screen requests through a Retrofit ApiInterface and turns their results into
 * ApiListener callbacks. Calls are queued with enqueue, so results arrive later through
 * ResponseResolver. That resolver splits the outcome into three cases: success, a server-reported
 * ApiError, or a Throwable. The two failure cases are merged into one onFailure, with the unused
 * argument set to null.
 */
package com.pelvenor.sp.ui.onboarding.otpverification;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

public class OTPVerificationInteractorImpl extends BaseInteractorImpl implements
        OTPVerificationInteractor {
    private ApiInterface mApiInterface;
    private Retrofit mRetrofit;

    public OTPVerificationInteractorImpl(Retrofit retrofit) {
        mRetrofit = retrofit;
        // The API proxy is created once per interactor and reused for both calls.
        mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void verifyOtp(LoginResponse user, String stOtp, final ApiListener mApiListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is a JSON string holding the code under the key
            // emailVerificationToken, for example {"emailVerificationToken":"123456"}.
            jsonObject.put("emailVerificationToken", stOtp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both calls send the header built by RetrofitUtils.apiHeader(true).
        Call<CommonResponse> call = mApiInterface.verifyEmail(RetrofitUtils.apiHeader(true),
                jsonObject.toString());
        call.enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse data) {
                mApiListener.onSuccess(data);
            }

            @Override
            public void onError(ApiError error) {
                // A server error arrives with a null Throwable, while a transport failure below
                // arrives with a null ApiError, so the listener can tell which case it has.
                mApiListener.onFailure(error, null);

            }

            @Override
            public void onFailure(Throwable throwable) {
                mApiListener.onFailure(null, throwable);
            }
        });
    }

    @Override
    public void resendEmail(final ApiListener mApiListener) {
        // A resend request carries only the header and has no body.
        Call<CommonResponse> call = mApiInterface.resendEmail(RetrofitUtils.apiHeader(true));
        call.enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse data) {
                mApiListener.onSuccess(data);
            }

            @Override
            public void onError(ApiError error) {
                mApiListener.onFailure(error, null);

            }

            @Override
            public void onFailure(Throwable throwable) {
                mApiListener.onFailure(null, throwable);
            }
        });
    }
}
