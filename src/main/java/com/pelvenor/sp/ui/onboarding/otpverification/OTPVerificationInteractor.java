/*
 * Declares the two network calls the code screen needs, checking a code and resending it, each
 * reporting back through an ApiListener.
 */
package com.pelvenor.sp.ui.onboarding.otpverification;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseInteractor;

public interface OTPVerificationInteractor extends BaseInteractor {
    void verifyOtp(LoginResponse user , String stOtp, ApiListener apiListener);

    void resendEmail(ApiListener apiListener);
}
