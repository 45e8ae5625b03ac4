package com.pelvenor.sp.data.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every reply: statusCode, message and the payload under "data", which callers turn
 * into their own model with toResponseModel.
 */
public class CommonResponse {

    private static final Gson GSON = new Gson();

    @SerializedName("statusCode")
    @Expose
    private String statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private JsonElement data;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply has no "data" or "data" is JSON null.
     */
    public Object getData() {
        return data == null || data.isJsonNull() ? null : data;
    }

    /**
     * Reads "data" as the given type, e.g. LoginResponse.class or AppVersion[].class.
     */
    public <T> T toResponseModel(Class<T> classOfT) {
        return GSON.fromJson(data, classOfT);
    }

    /**
     * The server's message, which callers show to the user.
     */
    @Override
    public String toString() {
        return message;
    }
}
