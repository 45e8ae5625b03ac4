/*
 * Sends a change-password request through Retrofit and folds its three outcomes into the caller's
 * two-method listener. The request runs asynchronously through enqueue, so the listener is called
 * only after changePassword has returned.
 */
package com.pelvenor.sp.ui.changepassword;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.CommonParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import retrofit2.Retrofit;

/**
 * <h>ChangePasswordInteractorImpl</h>
 * @description : This class is an implementation of {@link ChangePasswordInteractor}
 * and communicate with {@link ChangePasswordPresenterImpl} to get data from server.
 */
public class ChangePasswordInteractorImpl extends BaseInteractorImpl implements ChangePasswordInteractor {

    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    ChangePasswordInteractorImpl(Retrofit mRetrofit) {
        this.mRetrofit = mRetrofit;
        // The ApiInterface proxy is built once per interactor and reused for every request.
        mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void changePassword(String oldPassword,String newPassword,
                               final ApiListener listener) {
        CommonParams params = new CommonParams.Builder()
                .add("oldPassword",oldPassword)
                .add("newPassword",newPassword)
                .build();
        // Sends the old and new passwords as a parameter map, together with the header from
        // apiHeader(true).
        mApiInterface.changePassword(RetrofitUtils.apiHeader(true),
                params.getMap()).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                listener.onSuccess(commonResponse);
            }

            @Override
            public void onError(ApiError apiError) {
                // An API error and a call failure both reach the listener's onFailure. The
                // listener tells them apart by which of the two arguments is null.
                listener.onFailure(apiError, null);
            }

            @Override
            public void onFailure(Throwable t) {
                listener.onFailure(null, t);
            }
        });
    }
}
