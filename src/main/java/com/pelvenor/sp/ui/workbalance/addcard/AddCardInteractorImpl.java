/*
 * Backs the add-card presenter with user data stored in CommonData and one Retrofit call. addCard
 * sends the token and the default flag as a parameter map with the API header. It maps the three
 * ResponseResolver outcomes onto the listener's two callbacks: a success passes the body, a server
 * error passes (error, null), and a transport failure passes (null, throwable). The listener tells
 * errors apart by which argument is null.
 */
package com.pelvenor.sp.ui.workbalance.addcard;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.CommonParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import retrofit2.Retrofit;

public class AddCardInteractorImpl extends BaseInteractorImpl implements
        AddCardInteractor {

    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    AddCardInteractorImpl(Retrofit retrofit) {
        this.mRetrofit = retrofit;
        // The ApiInterface proxy is built once per interactor and reused for each call.
        mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public LoginResponse getUserData() {
        return CommonData.getUserData();
    }

    @Override
    public void saveUserData(LoginResponse loginResponse) {
        CommonData.saveUserData(loginResponse);
    }

    @Override
    public void addCard(String cardToken, boolean defaultCard, final ApiListener listener) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", cardToken)
                .add("isDefault", defaultCard)
                .build();
        // enqueue returns at once, and the listener is called later when the request completes.
        mApiInterface.addCard(RetrofitUtils.apiHeader(true), commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse body) {
                listener.onSuccess(body);
            }

            @Override
            public void onError(ApiError error) {
                listener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(null, throwable);
            }
        });
    }
}
