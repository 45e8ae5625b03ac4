/*
 * Carries out the home screen's server calls and reads the stored user. The constructor builds the
 * Retrofit service once. Each call method builds any parameter map, adds the header from
 * RetrofitUtils.apiHeader(true) and enqueues with a ResponseResolver. Every resolver casts the
 * success object to CommonResponse and forwards it. Both error kinds become ApiListener.onFailure
 * with exactly one non-null argument: the ApiError for server errors, or the Throwable for
 * transport failures.
 */
package com.pelvenor.sp.ui.homescreen;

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

public class HomeInteractorImpl extends BaseInteractorImpl implements HomeInteractor {

    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    public HomeInteractorImpl(Retrofit mRetrofit) {
        this.mRetrofit = mRetrofit;
        // The service is created once here and reused by every call method.
        this.mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void logout(final ApiListener apiListener) {
        mApiInterface.logout(RetrofitUtils.apiHeader(true)).enqueue(new ResponseResolver() {
            @Override
            public void onSuccess(Object o) {
                // The resolver hands back an Object. The cast expects a CommonResponse and would
                // throw ClassCastException for anything else.
                onSuccess((CommonResponse) o);
            }

            public void onSuccess(CommonResponse baseResData) {
                apiListener.onSuccess(baseResData);
            }

            @Override
            public void onError(ApiError error) {
                // Server errors pass the ApiError with a null Throwable and transport failures do
                // the reverse, so listeners test error for null first.
                apiListener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable t) {
                apiListener.onFailure(null, t);
            }
        });
    }

    @Override
    public void setOnDuty(boolean onDuty, ApiListener apiListener) {
        Map<String, String> params = new HashMap<>();
        // The flag is sent as the text "true" or "false".
        params.put("onDutyFlag", String.valueOf(onDuty));
        mApiInterface.setOnduty(RetrofitUtils.apiHeader(true), params).enqueue(new ResponseResolver() {
            @Override
            public void onSuccess(Object o) {
                onSuccess((CommonResponse) o);
            }

            public void onSuccess(CommonResponse baseResData) {
                apiListener.onSuccess(baseResData);

            }

            @Override
            public void onError(ApiError error) {
                apiListener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable t) {
                apiListener.onFailure(null, t);
            }
        });
    }


    @Override
    public LoginResponse getUserData() {
        // Reads the locally stored user from CommonData without a network call.
        return CommonData.getUserData();
    }


    @Override
    public void editWallet(double amount, ApiListener apiListener) {
        Map map = new HashMap<>();
        // Concatenation uses Double's string form, so 10 is sent as "10.0" and 12.5 as "12.5".
        map.put("amount", amount + "");
        mApiInterface.driverWallet(RetrofitUtils.apiHeader(true), map).enqueue(new ResponseResolver() {
            @Override
            public void onSuccess(Object o) {
                onSuccess((CommonResponse) o);
            }

            public void onSuccess(CommonResponse baseResData) {
                apiListener.onSuccess(baseResData);
            }

            @Override
            public void onError(ApiError error) {
                apiListener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable t) {
                apiListener.onFailure(null, t);
            }
        });
    }

    @Override
    public void acceptRejectBooking(String bookingID, String bookingCurrentStatus, String bookingCurrentStatusText, double driverCurLatitude, double driverCurLongitude, ApiListener apiListener) {

        HashMap<String, String> map = new HashMap<>();
        map.put("bookingID", bookingID);
        map.put("bookingCurrentStatus", bookingCurrentStatus);
        map.put("bookingCurrentStatusText", bookingCurrentStatusText);
        // Coordinates are sent as String.valueOf text; for example, 19.5 becomes "19.5".
        map.put("latitude", String.valueOf(driverCurLatitude));
        map.put("longitude", String.valueOf(driverCurLongitude));

        mApiInterface.bookingAcceptReject(RetrofitUtils.apiHeader(true),map).enqueue(new ResponseResolver() {
            @Override
            public void onSuccess(Object o) {
                onSuccess((CommonResponse) o);
            }

            public void onSuccess(CommonResponse baseResData) {
                apiListener.onSuccess(baseResData);
            }

            @Override
            public void onError(ApiError error) {
                apiListener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable t) {
                apiListener.onFailure(null, t);
            }
        });
    }

    @Override
    public void getBanners(double driverCurLatitude, double driverCurLongitude,final ApiListener listener) {
        HashMap<String,String> map=new HashMap<>();

        // Both coordinates are sent only when both are non-zero. With (0.0, 12.3) neither key is
        // added and an empty map is sent.
        if (driverCurLatitude != 0.0 && driverCurLongitude != 0.0) {
            map.put("latitude", String.valueOf(driverCurLatitude));
            map.put("longitude", String.valueOf(driverCurLongitude));
        }

        mApiInterface.getBanners(RetrofitUtils.apiHeader(true), map).enqueue(new ResponseResolver() {
            @Override
            public void onSuccess(Object o) {
                onSuccess((CommonResponse) o);
            }

            public void onSuccess(CommonResponse baseResData) {
                listener.onSuccess(baseResData);
            }

            @Override
            public void onError(ApiError error) {
                listener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable t) {
                listener.onFailure(null, t);
            }
        });
    }

}
