package com.pelvenor.sp.ui.splash;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseInteractor;

interface SplashInteractor extends BaseInteractor {

    /**
     * Called to save FCM token in local storage for future use.
     *
     * @param token FCM token
     */
    void saveFcmToken(String token);

    /**
     * Make the API call for "Access Token Login" using the locally available data.
     */
    void accessTokenLogin(ApiListener apiListener);

    /**
     * Fetches current app version info from the server; the result arrives through the listener.
     */
    void getCurrentAppVersion(ApiListener apiListener);

    /**
     * to check is we have to show tutorial screen or not
     *
     * @return true/false;
     */
    boolean getTutorialRead();

    /**
     * Stores the user returned by login for later screens.
     */
    void saveUserData(LoginResponse loginResponse);
}
