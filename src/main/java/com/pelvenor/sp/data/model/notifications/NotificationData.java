package com.pelvenor.sp.data.model.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of notifications and the total count the server holds, for paging.
 */
public class NotificationData {

    @SerializedName("notifications")
    @Expose
    private List<Notification> notifications = null;
    @SerializedName("notificationCount")
    @Expose
    private int notificationCount;

    public List<Notification> getNotifications() {
        return notifications;
    }

    public int getNotificationCount() {
        return notificationCount;
    }
}
