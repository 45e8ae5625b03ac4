/*
 * Declares the login operations the presenter needs: an asynchronous API call reported through an
 * ApiListener, plus storage of the token and user data.
 */
package com.pelvenor.sp.ui.onboarding.login;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseInteractor;

public interface LogInInteractor extends BaseInteractor {

    void login(String emailId, String password, ApiListener mApiListener);

    void saveToken(String token);

    void saveUserData(LoginResponse loginModel);
}
