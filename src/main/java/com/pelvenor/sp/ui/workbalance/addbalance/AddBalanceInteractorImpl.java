/*
 * Runs the four add-balance requests through Retrofit's ApiInterface. Each request sends the
 * header from RetrofitUtils.apiHeader(true) and, where it needs parameters, a map built by
 * CommonParams. Each call is enqueued, and the three ResponseResolver outcomes are mapped onto the
 * listener: onSuccess gets the body, an error response becomes onFailure(apiError, null), and a
 * transport failure becomes onFailure(null, throwable). listCards and changePaymentMethod also
 * screen successful replies before passing them on.
 */
package com.pelvenor.sp.ui.workbalance.addbalance;

import androidx.annotation.NonNull;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.CommonParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import retrofit2.Retrofit;

public class AddBalanceInteractorImpl extends BaseInteractorImpl implements AddBalanceInteractor {
    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    AddBalanceInteractorImpl(Retrofit retrofit) {
        mRetrofit = retrofit;
        // Builds the ApiInterface proxy once; all four calls share it.
        mApiInterface = retrofit.create(ApiInterface.class);
    }

    @Override
    public void listCards(final BaseInteractor.ApiListener apiListener) {
        mApiInterface.listCards(RetrofitUtils.apiHeader(true)).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(@NonNull CommonResponse data) {
                // A success whose data is null is dropped, and neither listener method is called.
                if (data.getData() != null) {
                    apiListener.onSuccess(data);
                }
            }

            @Override
            public void onError(@NonNull ApiError apiError) {
                apiListener.onFailure(apiError, null);
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                apiListener.onFailure(null, t);
            }
        });
    }

    @Override
    public void rechargeWorkBalance(double amount, String paymentMethod, final BaseInteractor.ApiListener apiListener) {
        // Only the numeric amount is sent. paymentMethod is not part of the request.
        CommonParams commonParams = new CommonParams.Builder()
                .add("amount", amount)
                .build();
        // Posts the amount map to addWorkBalance; the parsed body goes to the presenter unchanged.
        mApiInterface.addWorkBalance(RetrofitUtils.apiHeader(true), commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(@NonNull CommonResponse data) {
                apiListener.onSuccess(data);
            }

            @Override
            public void onError(@NonNull ApiError apiError) {
                apiListener.onFailure(apiError, null);
            }

            @Override
            public void onFailure(@NonNull Throwable t) {

                apiListener.onFailure(null, t);
            }
        });
    }

    @Override
    public void getMessage(String messageId, final BaseInteractor.ApiListener apiListener) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("messageId", messageId)
                .build();
        // The message id travels in the parameter map, not in the path.
        mApiInterface.getMessage(RetrofitUtils.apiHeader(true), commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(@NonNull CommonResponse data) {
                apiListener.onSuccess(data);
            }

            @Override
            public void onError(@NonNull ApiError apiError) {
                apiListener.onFailure(apiError, null);
            }

            @Override
            public void onFailure(@NonNull Throwable t) {

                apiListener.onFailure(null, t);
            }
        });
    }

    @Override
    public void changePaymentMethod(String method, final BaseInteractor.ApiListener apiListener) {

        CommonParams commonParams = new CommonParams.Builder()
                .add("paymentMethod", method)
                .build();
        mApiInterface.changePaymentMethod(RetrofitUtils.apiHeader(true), commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(@NonNull CommonResponse data) {
                // Data must be non-null, and the body status must not be the string "400";
                // otherwise the server's message is reported as a failure.
                // getStatusCode must not be null here, because equals is called on it.
                if (data.getData() != null && !data.getStatusCode().equals("400")) {
                    apiListener.onSuccess(data);
                } else {
                    // Wraps the body's message in an ApiError with code 400. The presenter's
                    // handler then shows that message, because 400 matches neither its 401 nor its
                    // 409 branch.
                    apiListener.onFailure(new ApiError(400, data.getMessage()), null);
                }
            }

            @Override
            public void onError(@NonNull ApiError apiError) {
                apiListener.onFailure(apiError, null);
            }

            @Override
            public void onFailure(@NonNull Throwable t) {

                apiListener.onFailure(null, t);
            }
        });
    }
}
