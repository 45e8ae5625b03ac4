/*
 * Declares the one screen-specific action, which receives the trimmed email and password from the
 * view.
 */
package com.pelvenor.sp.ui.onboarding.login;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface LogInPresenter extends BasePresenter {

    void onLogInClicked(String email, String password);
}
