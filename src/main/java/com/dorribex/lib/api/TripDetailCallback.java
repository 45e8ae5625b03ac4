/*
 * Maps the HTTP response of a trip-detail request to the caller's DorriBexTripDetailCallback.
 * Success yields the first trip in the returned data, 400 yields the server's parsed error, and
 * other codes or network failures yield a connection error. A 401 starts a token fetch whose
 * TripDetailRetry repeats getTripDetail for the stored tripId.
 */
package com.dorribex.lib.api;

import com.dorribex.lib.callback.DorriBexTripDetailCallback;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.models.gettrip.GetTrip;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TripDetailCallback implements Callback {

    final DorriBexApiClient apiClient;
    final DorriBexTripDetailCallback callback;
    /**
     * Held only so the retry after a token refresh can ask for the same trip.
     */
    final String tripId;

    TripDetailCallback(
            DorriBexApiClient apiClient,
            DorriBexTripDetailCallback callback,
            String tripId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.tripId = tripId;
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        callback.onFailure(ErrorFactory.connectionError());
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            switch (response.code()) {
                case 200: //OK
                case 201: //Created
                    GetTrip getTrip = (GetTrip) response.body();
                    callback.onSuccess(getTrip.getData().get(0));
                    break;
                case 400: //Bad request
                    callback.onFailure(DorriBexResponseParser.parseError(response.errorBody().string()));
                    break;
                case 401: //Unauthorized
                    apiClient.fetchToken(new TripDetailRetry(this));
                    break;
                default: //Other errors
                    callback.onFailure(ErrorFactory.connectionError());
                    break;
            }
        } catch (Exception exception) {
            // A failed cast, an empty data list, a null body or an unreadable error body all end
            // here as a response error.
            callback.onFailure(ErrorFactory.responseError());
        }
    }

}
