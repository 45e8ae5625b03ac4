/*
 * Sends booking requests to the server through Retrofit. Each method builds a request body as a
 * JSON string, a map or CommonParams, adds RetrofitUtils.apiHeader(true), and enqueues the call.
 * Every ResponseResolver callback is passed on to the caller's ApiListener. A parsed
 * CommonResponse goes to onSuccess, a server ApiError goes to onFailure(apiError, null), and a
 * transport Throwable goes to onFailure(null, throwable), so exactly one onFailure argument is
 * non-null. The ApiInterface proxy is created once from the injected Retrofit; accessTokenLogin
 * alone uses RestClient's interface instead.
 */
package com.pelvenor.sp.ui.homescreen.booking;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.CommonParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class BookingInteractorImpl extends BaseInteractorImpl implements BookingInteractor {

    private Retrofit mRetrofit;
    /**
     * Retrofit-generated proxy built once in the constructor and shared by every request method
     * except accessTokenLogin.
     */
    private ApiInterface mApiInterface;

    public BookingInteractorImpl(Retrofit retrofit) {
        this.mRetrofit = retrofit;
        this.mApiInterface = retrofit.create(ApiInterface.class);
    }

    @Override
    public void cancelBooking(String bookingId, String reason, final ApiListener apiListener) {
        // The object is assigned before any put, so the toString call below always has an object
        // to serialize. The catch only logs, and the body is still sent with whatever keys were
        // added.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("bookingID", bookingId);
            jsonObject.put("reasonForRejection", reason);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent as a serialized JSON string rather than a map. enqueue returns at once,
        // and the listener is invoked later from the resolver's callbacks.
        mApiInterface.cancelBooking(RetrofitUtils.apiHeader(true), jsonObject.toString()).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                apiListener.onSuccess(commonResponse);
            }

            @Override
            public void onError(ApiError apiError) {
                // Server-reported errors and transport failures are told apart only by which
                // onFailure argument is null. Callers test apiError first.
                apiListener.onFailure(apiError, null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                apiListener.onFailure(null, throwable);
            }
        });
    }

    @Override
    public void bookingNotShow(String bookingId, final ApiListener apiListener) {
        // Same pattern as cancelBooking, but the body carries only bookingID and goes to the
        // cancelByNotShow endpoint.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("bookingID", bookingId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mApiInterface.cancelByNotShow(RetrofitUtils.apiHeader(true), jsonObject.toString()).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                apiListener.onSuccess(commonResponse);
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
    public void updateStatus(String bookingId, String status, String statusText, final ApiListener apiListener) {
        // Unlike the two cancel calls, the three fields are passed to ApiInterface as a map rather
        // than a JSON string.
        HashMap<String, String> map = new HashMap<>();
        map.put("bookingID", bookingId);
        map.put("bookingCurrentStatus", status);
        map.put("bookingCurrentStatusText", statusText);
        mApiInterface.updateStatus(RetrofitUtils.apiHeader(true), map).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                apiListener.onSuccess(commonResponse);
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
    public void accessTokenLogin(final ApiListener apiListener) {
        // The login parameters are the stored FCM token and a fixed deviceType of "ANDROID". The
        // call goes through RestClient.getApiInterface(), so it does not depend on the Retrofit
        // given to this instance.
        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("deviceToken", CommonData.getFcmToken());
        loginParams.put("deviceType", "ANDROID");
        RestClient.getApiInterface().accessTokenLogin(RetrofitUtils.apiHeader(true), loginParams).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                apiListener.onSuccess(commonResponse);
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
    public void getInfoData(String bookingId, final ApiListener apiListener) {
        // The builder produces a single bookingID entry, and getMap hands it to ApiInterface as
        // the request parameters.
        CommonParams commonParams = new CommonParams.Builder().add("bookingID", bookingId).build();

        mApiInterface.getInfoDetails(RetrofitUtils.apiHeader(true), commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                apiListener.onSuccess(commonResponse);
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
    public void notDelivered(String bookingId, String notDeliveredReason, final ApiListener apiListener) {
        // Both values travel as map entries. As elsewhere, the outcome reaches the caller only
        // through apiListener.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("bookingID", bookingId);
        paramMap.put("notDeliveredReason", notDeliveredReason);

        mApiInterface.setNotDelivered(RetrofitUtils.apiHeader(true), paramMap).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                apiListener.onSuccess(commonResponse);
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
