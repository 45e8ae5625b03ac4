/*
 * Declares the notification API calls, each reporting its result through an ApiListener.
 */
package com.pelvenor.sp.ui.notifications;

import com.pelvenor.sp.ui.base.BaseInteractor;

public interface NotificationInteractor extends BaseInteractor {
    void getNotification(int limit, int skip, ApiListener apiListener);
    void readAllNotifications(boolean markRead, boolean mark, ApiListener apiListener);
}
