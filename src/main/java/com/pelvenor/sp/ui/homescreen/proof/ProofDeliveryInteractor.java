/*
 * Sends the proof-of-delivery requests for a booking through the Retrofit ApiInterface: a
 * multipart image upload, attaching a proof URL, and validating a typed code. Each call is
 * enqueued asynchronously and maps the ResponseResolver outcomes the same way. A parsed response
 * goes to onSuccess, an ApiError goes to onFailure with a null throwable, and a Throwable goes to
 * onFailure with a null error. Callers tell the two failure kinds apart by which argument is
 * non-null.
 */
package com.pelvenor.sp.ui.homescreen.proof;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.MultipartParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class ProofDeliveryInteractor extends BaseInteractorImpl {

    private ApiInterface mApiInterface;
    private Retrofit mRetrofit;

    public ProofDeliveryInteractor(Retrofit retrofit) {
        this.mRetrofit = retrofit;
        // The API proxy is created once here and reused by every request.
        mApiInterface = retrofit.create(ApiInterface.class);
    }

    /**
     * The upload goes straight through createDocParams, which builds and enqueues the request.
     */
    public void uploadImage(File file, final BaseInteractor.ApiListener apiListener) {
        createDocParams(file, apiListener);
    }

    /**
     * Sends the file as the multipart part named image. apiHeader gets false here but true for the
     * two booking requests below.
     */
    private void createDocParams(File file, final BaseInteractor.ApiListener apiListener) {

        MultipartParams multipartParams = new MultipartParams.Builder()
                .addFile("image", file)
                .build();

        mApiInterface.uploadImage(RetrofitUtils.apiHeader(false), multipartParams.getMap()).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                apiListener.onSuccess(commonResponse);

            }

            @Override
            public void onError(ApiError error) {
                apiListener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                apiListener.onFailure(null, throwable);
            }


        });

    }

    public void setProofOfDelivery(String id, String imageUrl, final BaseInteractor.ApiListener apiListener) {

        // Both booking requests send the booking id as bookingID and the proof as proofOfDelivery;
        // this one posts a photo URL to addProofOfDelivery.
        HashMap<String, String> params = new HashMap<>();
        params.put("bookingID", id);
        params.put("proofOfDelivery", imageUrl);

        mApiInterface.addProofOfDelivery(RetrofitUtils.apiHeader(true), params).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                apiListener.onSuccess(commonResponse);

            }

            @Override
            public void onError(ApiError error) {
                apiListener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                apiListener.onFailure(null, throwable);
            }


        });
    }

    /**
     * The code is the one typed in the activity. It is sent under the same proofOfDelivery key as
     * the photo URL, but to the code validation endpoint.
     */
    public void setProofOfDeliveryCode(String id, String code, final BaseInteractor.ApiListener apiListener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("bookingID", id);
        params.put("proofOfDelivery", code);

        mApiInterface.validateCodeOfProof(RetrofitUtils.apiHeader(true), params).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                apiListener.onSuccess(commonResponse);

            }

            @Override
            public void onError(ApiError error) {
                apiListener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                apiListener.onFailure(null, throwable);
            }

        });
    }
}
