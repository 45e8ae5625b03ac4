/*
 * Sends a bid amount for a booking to the server through Retrofit, choosing the edit call or the
 * new-bid call by the edit flag. Both branches turn the three ResponseResolver outcomes into the
 * two ApiListener ones, and each failure callback sets one argument and passes null for the other.
 */
package com.pelvenor.sp.ui.calculatefare;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.CommonParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import retrofit2.Retrofit;

public class CalculateFareInteractorImpl extends BaseInteractorImpl implements CalculateFareInteractor {

    private ApiInterface mApiInterface;
    private Retrofit mRetrofit;

    CalculateFareInteractorImpl(Retrofit retrofit) {
        mRetrofit = retrofit;
        // The API proxy is built once here and reused for every request.
        mApiInterface = retrofit.create(ApiInterface.class);
    }

    @Override
    public void sendRequest(String bookingId, String amount, boolean edit, final ApiListener apiListener) {
        CommonParams params;

        // Editing sends only the booking id and the amount, under the key "amount".
        if (edit) {
            params = new CommonParams.Builder()
                    .add("bookingID", bookingId)
                    .add("amount", amount)
                    .build();

            // The call is enqueued, so the listener runs later and sendRequest returns at once.
            mApiInterface.editMakeBid(RetrofitUtils.apiHeader(true), params.getMap()).enqueue(new ResponseResolver<CommonResponse>() {

                @Override
                public void onSuccess(CommonResponse response) {

                    apiListener.onSuccess(response);
                }

                @Override
                public void onError(ApiError apiError) {

                    // A server error arrives with no throwable.
                    apiListener.onFailure(apiError, null);
                }

                @Override
                public void onFailure(Throwable th) {

                    // A transport failure arrives with no ApiError.
                    apiListener.onFailure(null, th);
                }
            });
        } else {

            // A new bid sends the amount as "bidValue" plus the stored location, each coordinate
            // turned into a string by concatenation.
            params = new CommonParams.Builder()
                    .add("bookingID", bookingId)
                    .add("bidValue", amount)
                    .add("latitude", CommonData.getLocation().getLatitude() + "")
                    .add("longitude", CommonData.getLocation().getLongitude() + "")
                    .build();

            // Same callback mapping as the edit branch.
            mApiInterface.makeBid(RetrofitUtils.apiHeader(true), params.getMap()).enqueue(new ResponseResolver<CommonResponse>() {

                @Override
                public void onSuccess(CommonResponse response) {

                    apiListener.onSuccess(response);
                }

                @Override
                public void onError(ApiError apiError) {

                    apiListener.onFailure(apiError, null);
                }

                @Override
                public void onFailure(Throwable th) {

                    apiListener.onFailure(null, th);
                }
            });

        }

    }

}
