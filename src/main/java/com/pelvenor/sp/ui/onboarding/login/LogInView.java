/*
 * Lists the screen actions the presenter triggers after a login attempt: one navigation per
 * verification state and a field error for email or password, each error given as a string
 * resource id.
 */
package com.pelvenor.sp.ui.onboarding.login;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseView;

public interface LogInView extends BaseView {

    void navigateToHomeScreen(LoginResponse loginModel);

    void navigateToOTPScreen(LoginResponse loginModel);

    void navigateToVerificationScreen(LoginResponse loginModel);

    void showEmailError(int message);

    void showPasswordError(int message);

}
