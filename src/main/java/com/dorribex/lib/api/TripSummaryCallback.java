/*
 * Maps the HTTP response of a trip-summary request to the caller's DorriBexTripSummaryCallback,
 * with the same status-code rules as the trip-detail callback. On success the whole summary data
 * object is passed on rather than a list element. A 401 starts a token fetch with
 * TripSummaryRetry, which calls getTripSummary again for the stored tripId and callback.
 */
package com.dorribex.lib.api;

import com.dorribex.lib.callback.DorriBexTripSummaryCallback;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.models.tripsummary.TripSummary;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TripSummaryCallback implements Callback {

    final DorriBexApiClient apiClient;
    final DorriBexTripSummaryCallback callback;
    /**
     * Stored so the retry can request the summary of the same trip.
     */
    final String tripId;

    TripSummaryCallback(
            DorriBexApiClient apiClient,
            DorriBexTripSummaryCallback callback,
            String tripId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.tripId = tripId;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        callback.onFailure(ErrorFactory.connectionError());
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            switch (response.code()) {
                case 200: //OK
                case 201: //Created
                    TripSummary tripSummary = (TripSummary) response.body();
                    // A null body throws a NullPointerException here, which the catch below
                    // reports as a response error.
                    callback.onSuccess(tripSummary.getData());
                    break;
                case 400: //Bad request
                    callback.onFailure(DorriBexResponseParser.parseError(response.errorBody().string()));
                    break;
                case 401: //Unauthorized
                    apiClient.fetchToken(new TripSummaryRetry(this));
                    break;
                default: //Other errors
                    callback.onFailure(ErrorFactory.connectionError());
                    break;
            }
        } catch (Exception exception) {
            callback.onFailure(ErrorFactory.responseError());
        }
    }

}
