/*
 * Navigation callbacks the presenter uses to leave the code screen after a successful check.
 */
package com.pelvenor.sp.ui.onboarding.otpverification;

import com.pelvenor.sp.ui.base.BaseView;

public interface OTPVerificationView extends BaseView {

    void navigateToActivationScreen();

    void navigateToHomeScreen();
}
