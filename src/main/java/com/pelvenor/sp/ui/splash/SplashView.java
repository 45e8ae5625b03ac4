/*
 * Screen contract used by the splash presenter: checks for the device and the network, navigation
 * targets for each startup outcome, progress display, and the rooted-device and update dialogs.
 */
package com.pelvenor.sp.ui.splash;

import android.os.Bundle;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseView;

public interface SplashView extends BaseView {

    boolean isPlayServiceAvailable();

    /**
     * The presenter passes forceUpdate true only when the critical version exceeds 207.
     */
    void showAppUpdateDialog(String updateTitle, String updateMessage, boolean forceUpdate);

    void navigateToLogInScreen();

    /**
     * The splash presenter always passes true for isPush.
     */
    void navigateToHomeScreen(LoginResponse loginResponse, boolean isPush);

    void navigateToOTPScreen(LoginResponse loginResponse);

    void navigateToVerificationScreen(LoginResponse loginResponse);

    void navigateToTutorialScreen();

    void showDeviceRootedAlert(SplashPresenter.RootConfirmationListener alertListener);

    void exit();

    /**
     * The presenter passes 75 during the version check and 90 during the token login.
     */
    void showProgress(int progress);

    void hideProgress();

    void onFcmTokenReceived();

    void showNetworkError();

    void navigateToChatScreen(Bundle bundle);
}
