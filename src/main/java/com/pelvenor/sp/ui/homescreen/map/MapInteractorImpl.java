/*
 * Performs the map screen's booking actions against the server and keeps the device's last
 * location in local storage. Each network method builds its request body, sends it with an
 * authorised header, and enqueues the call. The ResponseResolver callbacks map a server error to
 * onFailure(apiError, null) and a transport failure to onFailure(null, throwable). The location
 * saved by updateLocation is read back by updateStatus to attach coordinates, so status updates
 * carry a position only after a location has been saved.
 */
package com.pelvenor.sp.ui.homescreen.map;

import android.location.Location;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class MapInteractorImpl extends BaseInteractorImpl implements MapInteractor {
    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    public MapInteractorImpl(Retrofit retrofit) {
        mRetrofit = retrofit;
        // Built once from the Retrofit instance passed in; accessTokenLogin does not use it and
        // goes through RestClient instead.
        mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void updateLocation(Location location) {
        // Only saves the location locally; no request is sent, and updateStatus reads this value
        // back later.
        CommonData.saveLocation(location);
    }

    @Override
    public void cancelBooking(String id, String reason, final ApiListener listener) {
        // The cancel request sends a JSON string body rather than a map of fields, with the reason
        // under the rejection key.
        JSONObject cancelData = null;
        try {
            cancelData = new JSONObject();
            cancelData.put("bookingID", id);
            cancelData.put("reasonForRejection", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mApiInterface.cancelBooking(RetrofitUtils.apiHeader(true), cancelData.toString())
                .enqueue(new ResponseResolver<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse data) {
                        listener.onSuccess(data);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        listener.onFailure(apiError, null);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        listener.onFailure(null, error);
                    }
                });
    }

    @Override
    public void acceptRejectBooking(String id, String currentStatus, String currentStatusText,
                                    double latitude, double longitude, final ApiListener listener) {
        // The booking id, the two status fields and the coordinates given go into the request.
        HashMap<String, String> map = new HashMap<>();
        map.put("bookingID", id);
        map.put("bookingCurrentStatus", currentStatus);
        map.put("bookingCurrentStatusText", currentStatusText);
        // The doubles become strings by concatenation, so a latitude of 12.5 is sent as "12.5".
        map.put("latitude", "" + latitude);
        map.put("longitude", "" + longitude);
        // Unlike updateStatus, this request takes its coordinates from the caller and not from the
        // stored location.
        mApiInterface.bookingAcceptReject(RetrofitUtils.apiHeader(true), map)
                .enqueue(new ResponseResolver<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse data) {
                        listener.onSuccess(data);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        listener.onFailure(apiError, null);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        listener.onFailure(null, error);
                    }
                });
    }

    @Override
    public void updateStatus(String id, String currentStatus, String currentStatusText, final ApiListener listener) {
        HashMap map = new HashMap();
        map.put("bookingID", id);
        map.put("bookingCurrentStatus", currentStatus);
        map.put("bookingCurrentStatusText", currentStatusText);
        // Latitude and longitude are added only when a location has been saved; before that the
        // update goes out with just the booking id and the two status fields.
        if (CommonData.getLocation() != null) {
            map.put("latitude", "" + CommonData.getLocation().getLatitude());
            map.put("longitude", "" + CommonData.getLocation().getLongitude());
        }
        mApiInterface.updateStatus(RetrofitUtils.apiHeader(true), map)
                .enqueue(new ResponseResolver<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse data) {
                        listener.onSuccess(data);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        listener.onFailure(apiError, null);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        listener.onFailure(null, error);
                    }
                });
    }

    @Override
    public void accessTokenLogin(ApiListener apiListener) {
        Map<String, String> params = new HashMap<>();
        // The device token is read from CommonData and sent together with a fixed ANDROID device
        // type.
        params.put("deviceToken", CommonData.getFcmToken());
        params.put("deviceType", "ANDROID");

        // This uses RestClient's API interface rather than mApiInterface, so the request goes
        // through whatever Retrofit setup RestClient holds.
        RestClient.getApiInterface().accessTokenLogin(RetrofitUtils.apiHeader(true), params)
                .enqueue(new ResponseResolver<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse data) {
                        apiListener.onSuccess(data);
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        apiListener.onFailure(apiError, null);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        apiListener.onFailure(null, error);
                    }
                });
    }
}
