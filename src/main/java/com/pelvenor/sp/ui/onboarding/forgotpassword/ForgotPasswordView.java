/*
 * Screen contract adding the success step that shows the server's message.
 */
package com.pelvenor.sp.ui.onboarding.forgotpassword;

import com.pelvenor.sp.ui.base.BaseView;

public interface ForgotPasswordView extends BaseView {

    void navigateToLoginScreen(String message);
}
