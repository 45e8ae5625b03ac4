/*
 * Retrofit service for the app's HTTP API, in which each method describes one endpoint and returns
 * a Call<CommonResponse> that sends nothing until it is run with execute or enqueue, usually with
 * a ResponseResolver as the callback. Header maps come first and are usually built by
 * RetrofitUtils.apiHeader. Parameters travel in one of four ways: form fields (@FormUrlEncoded
 * with @FieldMap), URL query (@QueryMap), a whole object through the converter (@Body), or
 * multipart parts (@Multipart with @PartMap).
 */
package com.pelvenor.sp.data.network;

import com.pelvenor.sp.data.model.CommonResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

public interface ApiInterface {


    /**
     * Retrofit throws IllegalArgumentException when a header, field or query map holds a null
     * value, so build these maps with CommonParams, which leaves out null and empty values.
     */
    @FormUrlEncoded
    @POST("/user/login")
    Call<CommonResponse> login(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/user/accessTokenLogin")
    Call<CommonResponse> accessTokenLogin(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> params);

    /**
     * This method has no body parameter, so Retrofit sends an empty request body with the POST and
     * passes only the headers.
     */
    @POST("/user/logout")
    Call<CommonResponse> logout(@HeaderMap HashMap<String, String> token);

    @FormUrlEncoded
    @POST("/driver/registerFromEmail")
    Call<CommonResponse> register(@HeaderMap Map<String, String> token, @FieldMap HashMap<String, String> params);

    /**
     * Posts the e-mail verification code as a String body to /user/verifyEmail.
     */
    @POST("/user/verifyEmail")
    Call<CommonResponse> verifyEmail(@HeaderMap Map<String, String> token, @Body String stringBody);

    /**
     * The parameters go in the URL query string and Retrofit supplies an empty body for the PUT;
     * setOnduty and resendEmail work the same way.
     */
    @PUT("/driver/validateOTP")
    Call<CommonResponse> verifyMobileOTP(@HeaderMap HashMap<String, String> token, @QueryMap Map<String, String> params);

    @PUT("/user/resendEmail")
    Call<CommonResponse> resendEmail(@HeaderMap Map<String, String> token);


    @GET("/booking/getAmountlogs")
    Call<CommonResponse> getInfoDetails(@HeaderMap HashMap<String, String> token, @QueryMap Map<String, String> params);

    /**
     * A path without a leading slash is resolved relative to the base URL's path, while one with a
     * slash replaces that path: for a base URL whose path is /api/, this method calls
     * /api/driver/updateWallet but login calls /user/login.
     */
    @FormUrlEncoded
    @PUT("driver/updateWallet")
    Call<CommonResponse> driverWallet(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> params);

    @GET("/user/getResetPasswordToken")
    Call<CommonResponse> getResetPasswordToken(@HeaderMap Map<String, String> token, @QueryMap Map<String, String> params);

    @GET("booking/getPastBooking")
    Call<CommonResponse> getBookings(@HeaderMap HashMap<String, String> token, @QueryMap HashMap<String, String> params);

    @PUT("driver/duty")
    Call<CommonResponse> setOnduty(@HeaderMap HashMap<String, String> header, @QueryMap Map<String, String> queryData);

    @FormUrlEncoded
    @PUT("/driver/updateBookingStatus")
    Call<CommonResponse> updateStatus(@HeaderMap HashMap<String, String> token, @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("/booking/makeBidByDriver")
    Call<CommonResponse> makeBid(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> params);

    @GET("/notification/getAllNotification")
    Call<CommonResponse> getAllNotifications(@HeaderMap Map<String, String> token, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @PUT("/notification/readNotification")
    Call<CommonResponse> readAllNotifications(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> params);


    @FormUrlEncoded
    @PUT("user/changePassword")
    Call<CommonResponse> changePassword(@HeaderMap HashMap<String, String> token, @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("customer/addQueryToAdmin")
    Call<CommonResponse> addQuery(@HeaderMap HashMap<String, String> header, @FieldMap HashMap<String, String> map);

    @GET("/admin/getDriverBanners")
    Call<CommonResponse> getBanners(@HeaderMap HashMap<String, String> header, @QueryMap HashMap<String, String> params);

    @FormUrlEncoded
    @PUT("/booking/bookingAcceptReject")
    Call<CommonResponse> bookingAcceptReject(@HeaderMap HashMap<String, String> token, @FieldMap HashMap<String, String> params);

    @GET("driver/getDriverBalances")
    Call<CommonResponse> getWorkBalance(@HeaderMap HashMap<String, String> header);

    @FormUrlEncoded
    @POST("driver/addWorkBalance")
    Call<CommonResponse> addWorkBalance(@HeaderMap HashMap<String, String> header, @FieldMap HashMap<String, String> params);

    // cancel order when not show at destination
    @PUT("booking/notShow")
    Call<CommonResponse> cancelByNotShow(@HeaderMap Map<String, String> headers, @Body String stringBody);

    @FormUrlEncoded
    @PUT("/booking/validateCodeOfProof")
    Call<CommonResponse> validateCodeOfProof(@HeaderMap HashMap<String, String> token, @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @PUT("/booking/notDelivered")
    Call<CommonResponse> setNotDelivered(@HeaderMap HashMap<String, String> token, @FieldMap HashMap<String, String> params);

    /**
     * The String is encoded by the configured converter and not as form fields, so callers must
     * already have it in the shape the server expects; cancelByNotShow and verifyEmail do the
     * same.
     */
    @PUT("/booking/cancelBooking")
    Call<CommonResponse> cancelBooking(@HeaderMap Map<String, String> token, @Body String stringBody);

    /**
     * Each PartMap key becomes the part's name in its Content-Disposition header; MultipartParams
     * puts the file name inside the key so the part is sent as a file.
     */
    @Multipart
    @POST("user/uploadFile")
    Call<CommonResponse> uploadImage(@HeaderMap Map<String, String> headers, @PartMap HashMap<String, RequestBody> params);

    @FormUrlEncoded
    @PUT("/booking/addProofOfDelivery")
    Call<CommonResponse> addProofOfDelivery(@HeaderMap HashMap<String, String> apiHeader, @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @PUT("driver/updateProfile")
    Call<CommonResponse> updateProfile(@HeaderMap HashMap<String, String> apiHeader, @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @PUT("driver/updatePaymentMethod")
    Call<CommonResponse> changePaymentMethod(@HeaderMap HashMap<String, String> apiHeader, @FieldMap HashMap<String, String> params);

    @GET("customer/list/card")
    Call<CommonResponse> listCards(@HeaderMap HashMap<String, String> apiHeader);

    @FormUrlEncoded
    @PUT("paymentez/add/card")
    Call<CommonResponse> addCard(@HeaderMap HashMap<String, String> apiHeader, @FieldMap HashMap<String, String> params);

    @GET("/driver/getEarnings")
    Call<CommonResponse> getEarnings(@HeaderMap HashMap<String, String> header, @QueryMap HashMap<String, String> params);

    @GET("client/getMessage")
    Call<CommonResponse> getMessage(@HeaderMap HashMap<String, String> header, @QueryMap Map<String, String> params);

    @GET("appVersion/getCurrentVersions")
    Call<CommonResponse> getCurrentAppVersion(@HeaderMap HashMap<String, String> header);

    /**
     * Unlike makeBid, which sends form fields, this method hands the whole map to the converter as
     * a single request body.
     */
    @PUT("/booking/editOrderRequest")
    Call<CommonResponse> editMakeBid(@HeaderMap Map<String, String> token, @Body Map<String, String> params);

}
