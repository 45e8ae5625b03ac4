/*
 * Declares the submit action taking the email typed by the user.
 */
package com.pelvenor.sp.ui.onboarding.forgotpassword;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface ForgotPasswordPresenter extends BasePresenter {
    void onForgotClicked(String email);
}
