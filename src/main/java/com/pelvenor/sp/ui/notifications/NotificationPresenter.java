/*
 * Declares what the notification screen asks of its presenter: load one page, or mark
 * notifications read.
 */
package com.pelvenor.sp.ui.notifications;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface NotificationPresenter extends BasePresenter {
    void getNotifications(int limit,int skip);
    void readAllNotifications(boolean markRead, boolean mark);
}
