/*
 * A single notification row as Gson reads it from JSON. The getters only return the parsed values,
 * and createdAt stays as the server's text rather than a parsed date.
 */
package com.pelvenor.sp.data.model.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of /notification/getAllNotification.
 */
public class Notification {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("messageHtml")
    @Expose
    private String messageHtml;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    /**
     * A primitive, so a row without isRead reads as false.
     */
    @SerializedName("isRead")
    @Expose
    private boolean isRead;

    public String getMessage() {
        return message;
    }

    public String getMessageHtml() {
        return messageHtml;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isIsRead() {
        return isRead;
    }
}
