package com.pelvenor.sp.ui.base.baseNotification;

import java.util.HashMap;

/**
 * Base view for Notification connected activities
 */

public interface BaseNotificationView {
    /**
     * BaseNotificationPresenterImpl calls this only with non-null data from CommonData.
     */
    void showNotificationData(HashMap<String, String> data);
}
