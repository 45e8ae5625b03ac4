package com.pelvenor.sp.ui.splash;

import com.pelvenor.sp.ui.base.BasePresenter;

/**
 * Functionalities required to implement in Splash Presenter.
 */
public interface SplashPresenter extends BasePresenter {

    /**
     * Called to initialize the presenter.
     */
    void init();

    /**
     * Called to verify whether the app version is up-to-date or not.
     */
    void checkAppVersion();

    /**
     * Called to check if the access token is valid or not.
     */
    void checkAccessToken();

    /**
     * called to get fcm token
     */
    void registerForFcmToken();

    /**
     * Interface to communicate in between view and presenter for device root confirmation.
     */
    interface RootConfirmationListener {

        /**
         * Called when the user confirms to proceed access in the app on a rooted device.
         */
        void onProceed();

        /**
         * Called when the user does not confirm for accessing the app on a rooted device.
         */
        void onExit();
    }
}
