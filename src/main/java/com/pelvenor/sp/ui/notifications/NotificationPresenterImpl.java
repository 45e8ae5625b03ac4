/*
 * Sits between NotificationView and NotificationInteractor, forwarding requests and applying
 * results to the view only while isViewAttached() is true. Loading a page shows a loader first and
 * hides it on either outcome. On a 401 ApiError it clears the session through the interactor and
 * restarts the app. Other ApiErrors are shown as they are, and a Throwable is turned into text by
 * parseThrowableMessage. Marking all read shares that error handling but shows no loader and does
 * nothing on success.
 */
package com.pelvenor.sp.ui.notifications;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.notifications.NotificationData;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;

public class NotificationPresenterImpl extends BasePresenterImpl implements NotificationPresenter {

    private NotificationView mNotificationView;
    private NotificationInteractor mNotificationInteractor;


    NotificationPresenterImpl(NotificationView view, NotificationInteractor notificationInteractor) {
        mNotificationView = view;
        mNotificationInteractor = notificationInteractor;
    }

    @Override
    public void getNotifications(int limit,int skip) {
        // Shown before the request. It is hidden in both callbacks, but only when the view is
        // still attached.
        mNotificationView.showLoading();
        mNotificationInteractor.getNotification(limit, skip,  new BaseInteractor.ApiListener() {
            @Override
            public void onFailure(ApiError apiError, Throwable t) {
                if (isViewAttached()) {
                    mNotificationView.hideLoading();
                    if (apiError != null) {
                        // ApiError: API structured error received
                        if (apiError.getStatusCode() == 401) {
                            // The session is cleared before restartApp, so the restart begins
                            // without the rejected session.
                            mNotificationInteractor.clearSessionManager();
                            mNotificationView.restartApp();
                        } else {
                            mNotificationView.showErrorMessage(apiError);
                        }
                    } else {
                        // Throwable: Unexpected error occurred
                        mNotificationView.showErrorMessage(parseThrowableMessage(t));
                    }
                }

            }

            @Override
            public void onSuccess(final CommonResponse response) {
                if (isViewAttached()) {
                    mNotificationView.hideLoading();
                    // The generic response is converted into NotificationData here; showdata then
                    // decides whether to replace or append.
                    NotificationData notificationData = response.toResponseModel(NotificationData.class);
                    mNotificationView.showdata(notificationData);
                }

            }
        });


    }

    @Override
    public void readAllNotifications(boolean markRead, boolean mark) {
        // No loader is shown for this call, so neither callback hides one.
        mNotificationInteractor.readAllNotifications(markRead, mark,  new BaseInteractor.ApiListener() {
            @Override
            public void onFailure(ApiError apiError, Throwable t) {
                if (isViewAttached()) {
                    if (apiError != null) {
                        // ApiError: API structured error received
                        if (apiError.getStatusCode() == 401) {
                            mNotificationInteractor.clearSessionManager();
                            mNotificationView.restartApp();
                        } else {
                            mNotificationView.showErrorMessage(apiError);
                        }
                    } else {
                        // Throwable: Unexpected error occurred
                        mNotificationView.showErrorMessage(parseThrowableMessage(t));
                    }
                }

            }

            // A successful mark-all-read changes nothing on screen.
            @Override
            public void onSuccess(final CommonResponse response) {

            }
        });

    }

}
