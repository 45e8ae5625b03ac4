/*
 * Carries out the edit screen's network and storage work with an ApiInterface created once from
 * the given Retrofit. Each request is queued asynchronously, and its ResponseResolver outcome is
 * passed on to the caller's ApiListener. Success delivers the CommonResponse, a server error
 * arrives as (ApiError, null), and a transport failure as (null, Throwable). Returned user data is
 * stored through CommonData.
 */
package com.pelvenor.sp.ui.profile.editprofile;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.MultipartParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import java.io.File;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Retrofit;

public class EditProfileInteractorImpl extends BaseInteractorImpl implements EditProfileInteractor {

    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    EditProfileInteractorImpl(Retrofit retrofit) {
        mRetrofit = retrofit;
        mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void updateProfile(final HashMap hashMap, final ApiListener listener) {
        // When a location is known, its longitude and latitude are added as strings to the
        // caller's map, which is changed in place before sending.
        if (CommonData.getLocation() != null) {
            hashMap.put("longitude", String.valueOf(CommonData.getLocation().getLongitude()));
            hashMap.put("latitude", String.valueOf(CommonData.getLocation().getLatitude()));
        }
        Call<CommonResponse> call = mApiInterface.updateProfile(RetrofitUtils.apiHeader(true), hashMap);
        call.enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                listener.onSuccess(commonResponse);
            }

            @Override
            public void onError(ApiError responseError) {
                // Exactly one of the two arguments is non-null here and in the failure case below.
                // The presenter's showFailure relies on this to pick the message.
                listener.onFailure(responseError, null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(null, throwable);
            }
        });
    }

    @Override
    public void uploadImage(final File imageFile, final ApiListener listener) {
        // The file goes out as a multipart part named "image". The presenter parses the reply into
        // an Image.
        MultipartParams params = new MultipartParams.Builder().addFile("image", imageFile).build();
        Call<CommonResponse> call = mApiInterface.uploadImage(RetrofitUtils.apiHeader(false), params.getMap());
        call.enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                listener.onSuccess(commonResponse);
            }

            @Override
            public void onError(ApiError responseError) {
                listener.onFailure(responseError, null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(null, throwable);
            }
        });
    }

    @Override
    public void saveUserData(LoginResponse response) {
        // Stores the record the presenter parsed from the update reply.
        CommonData.saveUserData(response);
    }
}
