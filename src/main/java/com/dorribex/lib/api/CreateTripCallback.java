/*
 * Turns the HTTP response of a trip-creation request into one result on the caller's callback.
 * Each status code maps to success, a parsed server error or a connection error. On 401 it asks
 * the client for a new token through CreateTripRetry, which sends the request again with the
 * coordinates and callback held here.
 */
package com.dorribex.lib.api;

import com.dorribex.lib.callback.DorriBexCreateTripCallback;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.models.createtrip.CreateTrip;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CreateTripCallback implements Callback {

    final DorriBexApiClient apiClient;
    final DorriBexCreateTripCallback callback;
    /**
     * Kept only so CreateTripRetry can send the same origin and destination again after a token
     * refresh.
     */
    final List<List<Double>> originCoords;
    final List<List<Double>> destinationCoords;

    CreateTripCallback(
            DorriBexApiClient apiClient,
            DorriBexCreateTripCallback callback,
            List<List<Double>> originCoords,
            List<List<Double>> destinationCoords) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.originCoords = originCoords;
        this.destinationCoords = destinationCoords;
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
                    CreateTrip createTrip = (CreateTrip) response.body();
                    // Only the first element of the data list is returned; an empty list or a null
                    // body throws here and is reported as a response error below.
                    callback.onSuccess(createTrip.getData().get(0));
                    break;
                case 400: //Bad request
                    callback.onFailure(DorriBexResponseParser.parseError(response.errorBody().string()));
                    break;
                case 401: //Unauthorized
                    apiClient.fetchToken(new CreateTripRetry(this));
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
