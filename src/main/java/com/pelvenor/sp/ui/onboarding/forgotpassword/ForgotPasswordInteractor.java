/*
 * Declares the reset-password request for an email, reported through a listener.
 */
package com.pelvenor.sp.ui.onboarding.forgotpassword;

import com.pelvenor.sp.ui.base.BaseInteractor;

public interface ForgotPasswordInteractor extends BaseInteractor {

    void forgotPassword(String email, ApiListener listener);

}
