package com.pelvenor.sp.data.network;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit instance of the app and the ApiInterface on top of it.
 */
public abstract class RestClient {

    /**
     * Host root of the backend. It must end with "/" and carry no path (see ApiInterface).
     * Changing it makes the next call build a new Retrofit.
     */
    public static String BASE_URL = "http://localhost:18080/";

    private static Retrofit retrofit;
    private static String retrofitUrl;
    private static ApiInterface apiInterface;

    public static synchronized Retrofit getRetrofitBuilder() {
        if (retrofit == null || !BASE_URL.equals(retrofitUrl)) {
            // The String converter comes first, so an @Body String goes out as the JSON text it
            // holds; every other body and every reply goes through Gson. Replies are handed on
            // on the main thread, as Retrofit does by itself only when it sees a Dalvik VM.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(new StringBodyConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitUrl = BASE_URL;
            apiInterface = null;
        }
        return retrofit;
    }

    public static synchronized ApiInterface getApiInterface() {
        Retrofit current = getRetrofitBuilder();
        if (apiInterface == null)
            apiInterface = current.create(ApiInterface.class);
        return apiInterface;
    }

    /**
     * Sends a String request body as is, typed application/json.
     */
    private static class StringBodyConverterFactory extends Converter.Factory {

        private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            if (type != String.class)
                return null;
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) {
                    return RequestBody.create(JSON, value);
                }
            };
        }
    }
}
