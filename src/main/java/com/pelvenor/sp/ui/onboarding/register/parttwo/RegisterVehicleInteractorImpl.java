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

/**
 * Sends the whole registration form, personal, bank and vehicle fields, in one request.
 */
public class RegisterVehicleInteractorImpl extends BaseInteractorImpl implements RegisterVehicleInteractor {

    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;

    public RegisterVehicleInteractorImpl(Retrofit _retrofit) {

        mRetrofit = _retrofit;
        // ApiInterface is created once per interactor from the given Retrofit instance.
        mApiInterface = mRetrofit.create(ApiInterface.class);
    }

    @Override
    public void register(RegisterFormData _formData, final BaseInteractor.ApiListener apiListener) {

        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("name", _formData.getFirstName());
        builder.add("lastName", _formData.getLastName());
        builder.add("email", _formData.getEmail());
        builder.add("password", _formData.getPassword());
        builder.add("mobile", _formData.getMobile());
        builder.add("bankName", _formData.getBankName());
        builder.add("accountNumber", _formData.getAccountNumber());
        builder.add("accountOwnerName", _formData.getAccountOwnerName());
        builder.add("identityNumber", _formData.getIdentityNumber());
        builder.add("accountType", _formData.getAccountType());
        builder.add("countryCode", _formData.getCountryCode());

        builder.add("vehicleColor", _formData.getVehicleColor());
        builder.add("vehicleType", _formData.getVehicleType());
        builder.add("vehicleYear", _formData.getVehicleYear());

        builder.add("deviceType", "ANDROID");
        // The licence plate text goes out under the key "MCNumber".
        builder.add("MCNumber", _formData.getLicenceNumber());
        builder.add("vehicleModelName", _formData.getModelName());
        builder.add("carType", _formData.getCarType());
        // The device token is read from CommonData each time a request is built.
        builder.add("deviceToken", CommonData.getFcmToken());
        // Coordinates are sent as text through String.valueOf.
        builder.add("latitude", String.valueOf(_formData.getLatitude()));
        builder.add("longitude", String.valueOf(_formData.getLongitude()));

        // BANK INFORMATION
        builder.add("bankName", _formData.getBankName());
        builder.add("accountNumber", _formData.getAccountNumber());
        builder.add("accountOwnerName", _formData.getAccountOwnerName());
        builder.add("accountType", _formData.getAccountType());
        builder.add("identityNumber", _formData.getIdentityNumber());

        // The "image" key is sent only when the form has an image. If a put throws, the partly
        // filled object is still sent.
        JSONObject imageJson = null;
        if(_formData.getImage() != null) {
            imageJson = new JSONObject();
            try {
                imageJson.put("original", _formData.getImage().getOriginal());
                imageJson.put("thumbnail", _formData.getImage().getThumbnail());
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.add("image", imageJson);
        }

        CommonParams commonParams = builder.build();

        // The reply arrives as a CommonResponse, and the presenter converts it to a LoginResponse.
        Call<CommonResponse> loginCall = mApiInterface.register(RetrofitUtils.apiHeader(false), commonParams.getMap());

        // The request runs asynchronously. A server error gives an ApiError with a null throwable.
        // A transport failure gives a null ApiError with the throwable.
        loginCall.enqueue(new ResponseResolver<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse data) {
                apiListener.onSuccess(data);
            }


            @Override
            public void onError(ApiError _apiError) {
                apiListener.onFailure(_apiError, null);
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
