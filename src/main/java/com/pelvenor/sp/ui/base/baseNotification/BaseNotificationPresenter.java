package com.pelvenor.sp.ui.base.baseNotification;

/**
 * Base presenter for Notification connected activities
 */

public interface BaseNotificationPresenter {
    /**
     * Loads stored notification data and passes it on only when present.
     */
    void getNotificationData();

    void clearNotificationData();
}
