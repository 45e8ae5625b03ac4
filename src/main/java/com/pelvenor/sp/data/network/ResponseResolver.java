/*
 * Retrofit callback that sends each reply to exactly one of three abstract hooks: onSuccess for a
 * 2xx body, onError for an HTTP error parsed by ErrorUtils, or onFailure when no response arrived
 * or the call threw.
 */
package com.pelvenor.sp.data.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseResolver<T> implements Callback<T> {

    @Override
    public
    void onResponse(Call<T> call, Response<T> response) {

        // response body is in error
        if (!response.isSuccessful() || response.code() == 500) {
            // For example, a 404 reply becomes an ApiError whose code comes from the error body
            // or, failing that, is 404 itself.
            ApiError error = ErrorUtils.parseError(response);
            onError(error);
            return;
        }

        // NOTE: don't deal with 'response.body()' here, deal with it in 'onSuccess()'
        onSuccess(response.body());
    }

    @Override
    public
    void onFailure(Call call, Throwable throwable) {
        // Covers network errors and exceptions thrown while converting the body; onError is not
        // called on this path.
        onFailure(throwable);
    }

    public
    abstract void onSuccess(T response);

    public
    abstract void onError(ApiError error);

    public
    abstract void onFailure(Throwable throwable);
}
