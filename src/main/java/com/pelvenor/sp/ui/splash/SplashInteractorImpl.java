/*
 * Does the splash screen's storage and network work: the token, tutorial flag and user data go
 * through CommonData, while the access-token login and app-version requests are sent
 * asynchronously through RestClient. Each request adapts ResponseResolver's three callbacks to
 * ApiListener. Success passes the CommonResponse, a server error calls onFailure(apiError, null),
 * and a transport failure calls onFailure(null, throwable). Listeners tell the two failure kinds
 * apart by which argument is non-null.
 */
package com.pelvenor.sp.ui.splash;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;
import com.pelvenor.sp.util.CrashUtil;
import com.pelvenor.sp.util.Log;

import java.util.HashMap;
import java.util.Map;

class SplashInteractorImpl extends BaseInteractorImpl implements SplashInteractor {

    @Override
    public void saveFcmToken(String token) {
        // Stores the token in CommonData, where accessTokenLogin later reads it as deviceToken.
        CommonData.updateFcmToken(token);
    }

    @Override
    public void accessTokenLogin(final ApiListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceToken", CommonData.getFcmToken());
        params.put("deviceType", "ANDROID");
        // The dorriBexToken key is sent only for a non-empty stored id; null or empty leaves it
        // out.
        if (CommonData.getDorriBexId() != null && CommonData.getDorriBexId().length() > 0)
            params.put("dorriBexToken", CommonData.getDorriBexId());
        // The call is enqueued and returns at once; the listener is invoked later from a
        // ResponseResolver callback.
        RestClient.getApiInterface().accessTokenLogin(
                RetrofitUtils.apiHeader(true), params)
                .enqueue(new ResponseResolver<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        Log.e("LOG", "Success");
                        // The response is recorded with CrashUtil before the listener sees it.
                        CrashUtil.setAccessTokenLoginData(commonResponse);
                        listener.onSuccess(commonResponse);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        Log.e("LOG", apiError.getMessage());
                        listener.onFailure(apiError, null);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e("LOG", throwable.getMessage());
                        throwable.printStackTrace();
                        listener.onFailure(null, throwable);
                    }
                });
    }

    @Override
    public void getCurrentAppVersion(final ApiListener listener) {
        Log.e("LOG", "before get currentAPPVersion");
        RestClient.getApiInterface().getCurrentAppVersion(
                RetrofitUtils.apiHeader(true))
                .enqueue(new ResponseResolver<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        // Unlike accessTokenLogin, results are passed on without logging or
                        // CrashUtil.
                        listener.onSuccess(commonResponse);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        listener.onFailure(apiError, null);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        listener.onFailure(null, throwable);
                    }
                });
    }

    @Override
    public boolean getTutorialRead() {
        return CommonData.getTutorialRead();
    }

    @Override
    public void saveUserData(LoginResponse loginResponse) {
        // Persists the login response in CommonData, the class whose getUserData the profile
        // screen reads.
        CommonData.saveUserData(loginResponse);
    }
}
