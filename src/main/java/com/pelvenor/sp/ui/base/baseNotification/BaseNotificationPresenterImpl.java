/*
 * Connects the notification interactor to the view: getNotificationData reads stored notification
 * data and hands it to the view, and clearNotificationData deletes it from storage. The latest
 * read result, including a null one, is kept in a field.
 */
package com.pelvenor.sp.ui.base.baseNotification;

import java.util.HashMap;

/**
 * Base presenter for Notification connected activities
 */

public class BaseNotificationPresenterImpl implements BaseNotificationPresenter {

    private BaseNotificationView mBaseView;
    private HashMap notificationData;

    private final BaseNotificationInteractorImpl baseNotificationInteractor;

    public BaseNotificationPresenterImpl(BaseNotificationView view, BaseNotificationInteractorImpl baseNotificationInteractor) {
        this.mBaseView = view;
        this.baseNotificationInteractor = baseNotificationInteractor;
    }

    @Override
    public void getNotificationData() {
        notificationData = baseNotificationInteractor.getDataFromDB();
        // A null result means nothing is stored, so the view is not called at all.
        if (notificationData != null) {
            mBaseView.showNotificationData(notificationData);
        }
    }

    @Override
    public void clearNotificationData() {
        baseNotificationInteractor.deleteNotificationFromDB();
    }
}
