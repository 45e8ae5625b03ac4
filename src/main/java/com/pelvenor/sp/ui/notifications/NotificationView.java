/*
 * Lets the presenter hand a parsed page to the screen, beside BaseView's loading and error calls.
 */
package com.pelvenor.sp.ui.notifications;

import com.pelvenor.sp.data.model.notifications.NotificationData;
import com.pelvenor.sp.ui.base.BaseView;

public interface NotificationView extends BaseView{
    void showdata(NotificationData notificationData);
}
