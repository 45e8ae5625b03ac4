/*
 * Declares the actions the code screen forwards to its presenter: submitting a code with the login
 * data, and asking for a new code.
 */
package com.pelvenor.sp.ui.onboarding.otpverification;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BasePresenter;

public interface OTPVerificationPresenter extends BasePresenter {

    void onVerifyClicked(LoginResponse user, String stOtp);

    void resendEmail();
}
