/*
 * Retrofit service interface for the SDK's HTTP backend. Each method only declares a request, and
 * nothing is sent until the returned Call is executed or enqueued. Every method sends
 * Content-Type: application/json and a User-Agent passed in by the caller, and every method except
 * requestSdkToken also carries an Authorization header. Ten methods return a raw ResponseBody,
 * which matches the JSON text that DorriBexRequestBuilder builds and DorriBexResponseParser reads.
 * fetchTrip, fetchTripSummary and createTrip return GetTrip, TripSummary and CreateTrip, and
 * createTrip takes a HashMap body, so the Retrofit instance needs a converter for those.
 */
package com.dorribex.lib.api;

import com.dorribex.lib.models.createtrip.CreateTrip;
import com.dorribex.lib.models.gettrip.GetTrip;
import com.dorribex.lib.models.tripsummary.TripSummary;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

interface DorriBexApi {

    /**
     * The only method with no Authorization header, so it can be called before any credential is
     * held; the body is sent exactly as the caller built it.
     */
    @Headers("Content-Type: application/json")
    @POST("/v3/user/token/")
    Call<ResponseBody> requestSdkToken(@Header("User-Agent") String userAgent,
                                       @Body RequestBody body);

    @Headers("Content-Type: application/json")
    @POST("/v3/trips/")
    Call<ResponseBody> postTrips(@Header("User-Agent") String userAgent,
                                 @Header("Authorization") String authorization,
                                 @Body RequestBody body);

    @GET
    @Headers("Content-Type: application/json")
    Call<ResponseBody> fetchByUrl(@Header("User-Agent") String userAgent,
                                  @Header("Authorization") String authorization,
                                  @Url String url);

    @Headers("Content-Type: application/json")
    @POST("/v3/user/logout/")
    Call<ResponseBody> logoutUser(@Header("User-Agent") String userAgent,
                                  @Header("Authorization") String authorization,
                                  @Body RequestBody body);

    @GET
    @Headers("Content-Type: application/json")
    Call<GetTrip> fetchTrip(@Header("User-Agent") String userAgent,
                            @Header("Authorization") String authorization,
                            @Url String url);

    @GET
    @Headers("Content-Type: application/json")
    Call<TripSummary> fetchTripSummary(@Header("User-Agent") String userAgent,
                                       @Header("Authorization") String authorization,
                                       @Url String url);

    /**
     * The body is a HashMap rather than a prebuilt RequestBody, so its JSON shape depends on the
     * converter that serializes it, for example a map from
     * DorriBexRequestBuilder.buildDistanceMatrixParams.
     */
    @Headers("Content-Type: application/json")
    @POST("/v3/trips/v2/create/")
    Call<CreateTrip> createTrip(@Header("User-Agent") String userAgent,
                                @Header("Authorization") String authorization,
                                @Body HashMap<String, Object> body);

    @Headers("Content-Type: application/json")
    @POST("v3/trips/v2/sync/")
    Call<ResponseBody> syncTrip(@Header("User-Agent") String userAgent,
                                @Header("Authorization") String authorization,
                                @Body RequestBody body);

    /**
     * Same HTTP method, path and headers as registerUser; the two differ only in name and in the
     * body the caller passes.
     */
    @Headers("Content-Type: application/json")
    @POST("/v3/user/")
    Call<ResponseBody> updateUser(@Header("User-Agent") String userAgent,
                                  @Header("Authorization") String authorization,
                                  @Body RequestBody body);

    @GET("/v3/user/")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> fetchUser(@Header("User-Agent") String userAgent,
                                 @Header("Authorization") String authorization,
                                 @Header("Device-Uuid") String deviceUuid,
                                 @Query("user_id") String userId,
                                 @Query("brand") String brand,
                                 @Query("model") String model,
                                 @Query("os_version") String osVersion,
                                 @Query("sdk_version") String sdkVersion);

    /**
     * Identical to fetchUser except for the extra Device-Token header.
     */
    @GET("/v3/user/")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> fetchUserWithToken(@Header("User-Agent") String userAgent,
                                          @Header("Authorization") String authorization,
                                          @Header("Device-Uuid") String deviceUuid,
                                          @Header("Device-Token") String deviceToken,
                                          @Query("user_id") String userId,
                                          @Query("brand") String brand,
                                          @Query("model") String model,
                                          @Query("os_version") String osVersion,
                                          @Query("sdk_version") String sdkVersion);

    @Headers("Content-Type: application/json")
    @POST("/v3/location/update/")
    Call<ResponseBody> updateLocation(@Header("User-Agent") String userAgent,
                                      @Header("Authorization") String authorization,
                                      @Body RequestBody body);

    @Headers("Content-Type: application/json")
    @POST("/v3/user/")
    Call<ResponseBody> registerUser(@Header("User-Agent") String userAgent,
                                    @Header("Authorization") String authorization,
                                    @Body RequestBody body);

    /**
     * GET on a fixed path with a single query parameter, campaign_log_id; a null id drops the
     * parameter from the URL.
     */
    @GET("/v3/user/ctr/")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> fetchCampaignCtr(@Header("User-Agent") String userAgent,
                                        @Header("Authorization") String authorization,
                                        @Query("campaign_log_id") String campaignLogId);
}
