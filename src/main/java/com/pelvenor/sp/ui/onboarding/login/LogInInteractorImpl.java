/*
 * Sends the login request through Retrofit and stores the resulting token and user data in
 * CommonData. login builds a parameter map, enqueues the call asynchronously, and maps the three
 * ResponseResolver outcomes onto the two ApiListener callbacks. The presenter decides what to keep
 * and then calls saveToken and saveUserData.
 */
package com.pelvenor.sp.ui.onboarding.login;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class LogInInteractorImpl extends BaseInteractorImpl implements LogInInteractor {

    /**
     * The constructor creates the ApiInterface once from this Retrofit instance, and every call
     * reuses it.
     */
    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    public LogInInteractorImpl(Retrofit retrofit) {
        mRetrofit = retrofit;
        mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void login(String emailId, String password, final ApiListener mApiListener) {
        // Besides the credentials, each request carries the stored FCM token and fixed values for
        // device type and role.
        Map<String, String> params = new HashMap<>();
        params.put("email", emailId);
        params.put("password", password);
        params.put("deviceToken", CommonData.getFcmToken());
        params.put("deviceType", "ANDROID");
        params.put("role", "driver");

        // enqueue returns immediately, and the callbacks below run when the call completes.
        mApiInterface.login(RetrofitUtils.apiHeader(false), params)
                .enqueue(new ResponseResolver<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        mApiListener.onSuccess(commonResponse);
                    }

                    // A server-reported error arrives as a non-null ApiError with a null
                    // throwable, while a transport failure arrives the other way round, so the
                    // listener can tell the two apart with a null check.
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

    @Override
    public void saveToken(String token) {
        // Delegates to CommonData; the presenter passes the token from the parsed response.
        CommonData.saveAccessToken(token);
    }

    @Override
    public void saveUserData(LoginResponse loginModel) {
        CommonData.saveUserData(loginModel);
    }

}
