/*
 * Reads pending notification data from CommonData and deletes it, serving as the data source for
 * BaseNotificationPresenterImpl.
 */
package com.pelvenor.sp.ui.base.baseNotification;

import com.pelvenor.sp.data.db.CommonData;

import java.util.HashMap;

/**
 * Base interactor for Notification connected activities
 */

public class BaseNotificationInteractorImpl {

    private HashMap notificationData;

    public BaseNotificationInteractorImpl() {
    }


    /**
     * Returns the stored map, or null when none is stored; the field keeps the last non-null map
     * that was read.
     */
    public HashMap getDataFromDB() {
        if (CommonData.getNotification() != null) {
            notificationData = CommonData.getNotification();
            return notificationData;
        }
        return null;
    }

    public void deleteNotificationFromDB(){
        CommonData.deleteNotificationData();
    }
}
