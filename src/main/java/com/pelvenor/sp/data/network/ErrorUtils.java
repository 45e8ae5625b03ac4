package com.pelvenor.sp.data.network;

import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.Response;

/**
 * ErrorUtils
 * <p>
 * Class parse ApiError response.
 */

abstract
class ErrorUtils {

    static
    ApiError parseError(Response response) {

        // The error body is parsed with the same converter the Retrofit instance uses for normal
        // responses.
        Converter converter = RestClient.getRetrofitBuilder().responseBodyConverter(ApiError.class, new Annotation[0]);

        ApiError error;

        // If the body fails to parse, or parses without a statusCode, the HTTP code is used instead,
        // and a code of 0 becomes 900 as in ApiError.
        try {
            if (response.errorBody() != null) {
                error = (ApiError) converter.convert(response.errorBody());
                if (error.getStatusCode() == 900) error = new ApiError(response.code(), error.getMessage());
            } else {
                error = new ApiError(response.code(), response.message());
            }
        } catch (Exception e) {

            int statusCode = response.code() != 0 ? response.code() : 900;
            String message = response.message() != null && !response.message().isEmpty() ? response.message() : "";

            error = new ApiError(statusCode, message);
        }

        return error;
    }
}
