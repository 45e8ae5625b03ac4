/*
 * Uploads a profile image file through Retrofit and reports the outcome to a
 * BaseInteractor.ApiListener. The constructor creates the ApiInterface from the given Retrofit
 * instance. uploadImage then sends the file as a multipart part and enqueues the call.
 */
package com.pelvenor.sp.ui.onboarding.register.partone;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.MultipartParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import java.io.File;

import retrofit2.Retrofit;

public class RegisterInteractorImpl extends BaseInteractorImpl implements RegisterInteractor {

    private ApiInterface mApiInterface;

    public RegisterInteractorImpl(Retrofit retrofit) {
        this.mApiInterface = retrofit.create(ApiInterface.class);
    }

    @Override
    public void uploadImage(File file, BaseInteractor.ApiListener apiListener) {
        // The file goes in a single part named image.
        MultipartParams multipartParams = new MultipartParams.Builder()
                .addFile("image", file)
                .build();

        // apiHeader(false) supplies the request headers; enqueue runs the call asynchronously and
        // answers through the resolver's callbacks.
        mApiInterface.uploadImage(RetrofitUtils.apiHeader(false),
                multipartParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        apiListener.onSuccess(commonResponse);
                    }

                    // Failures reach the listener with exactly one non-null argument: the ApiError
                    // from onError, or the Throwable from onFailure.
                    @Override
                    public void onError(ApiError apiError) {
                        apiListener.onFailure(apiError, null);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        apiListener.onFailure(null, t);
                    }
                });

    }
}
