/*
 * Turns a RegisterFormData into a flat parameter map and posts it through the Retrofit API as the
 * register call. The request runs asynchronously, and its three outcomes are folded into the two
 * ApiListener callbacks the presenter handles. saveToken and saveUserData pass straight to
 * CommonData storage, and the presenter calls them after a successful response.
 */
package com.pelvenor.sp.ui.onboarding.register.parttwo;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.CommonParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;
import com.pelvenor.sp.ui.onboarding.register.datamodel.RegisterFormData;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RegisterVehicleInteractorImpl extends BaseInteractorImpl implements RegisterVehicleInteractor {

    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    public RegisterVehicleInteractorImpl(Retrofit retrofit) {

        mRetrofit = retrofit;
        // The API interface is created once per interactor from the Retrofit instance passed in,
        // and reused for each register call.
        mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void register(RegisterFormData formData, final BaseInteractor.ApiListener apiListener) {

        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("name", formData.getFirstName());
        builder.add("lastName", formData.getLastName());
        builder.add("email", formData.getEmail());
        builder.add("password", formData.getPassword());
        builder.add("mobile", formData.getMobile());
        builder.add("bankName", formData.getBankName());
        builder.add("accountNumber", formData.getAccountNumber());
        builder.add("accountOwnerName", formData.getAccountOwnerName());
        builder.add("identityNumber", formData.getIdentityNumber());
        builder.add("accountType", formData.getAccountType());
        builder.add("countryCode", formData.getCountryCode());

        builder.add("vehicleColor", formData.getVehicleColor());
        builder.add("vehicleType", formData.getVehicleType());
        // vehicleYear carries the text the activity read from its etVehicleNo field, which the
        // presenter checks with checkYear.
        builder.add("vehicleYear", formData.getVehicleYear());

        builder.add("deviceType", "ANDROID");
        // The licence plate text is sent under the key MCNumber, and deviceToken is the FCM token
        // held in CommonData.
        builder.add("MCNumber", formData.getLicenceNumber());
        builder.add("vehicleModelName", formData.getModelName());
        builder.add("carType", formData.getCarType());
        builder.add("deviceToken", CommonData.getFcmToken());
        builder.add("latitude", String.valueOf(formData.getLatitude()));
        builder.add("longitude", String.valueOf(formData.getLongitude()));

        // BANK INFORMATION
        builder.add("bankName", formData.getBankName());
        builder.add("accountNumber", formData.getAccountNumber());
        builder.add("accountOwnerName", formData.getAccountOwnerName());
        builder.add("accountType", formData.getAccountType());
        builder.add("identityNumber", formData.getIdentityNumber());

        JSONObject imageJson = null;
        // The image parameter is added only when the form has an image; without one the key is
        // left out entirely.
        if(formData.getImage() != null) {
            imageJson = new JSONObject();
            try {
                imageJson.put("original", formData.getImage().getOriginal());
                imageJson.put("thumbnail", formData.getImage().getThumbnail());
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.add("image", imageJson);
        }

        CommonParams commonParams = builder.build();

        Call<CommonResponse> registerCall = mApiInterface.register(RetrofitUtils.apiHeader(false), commonParams.getMap());

        // enqueue returns at once and the callbacks run when the response arrives. In the error
        // case the throwable passed on is null, and in the failure case the ApiError is null; the
        // presenter tests apiError first.
        registerCall.enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse data) {
                apiListener.onSuccess(data);
            }


            @Override
            public void onError(ApiError apiError) {
                apiListener.onFailure(apiError, null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                apiListener.onFailure(null, throwable);
            }
        });

    }

    @Override
    public void saveToken(String accessToken) {
        CommonData.saveAccessToken(accessToken);
    }

    @Override
    public void saveUserData(LoginResponse loginResponse) {
        CommonData.saveUserData(loginResponse);
    }

}
