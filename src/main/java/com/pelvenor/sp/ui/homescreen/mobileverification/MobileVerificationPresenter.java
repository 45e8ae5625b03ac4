/*
 * Contract the verification screen calls after Firebase sign-in succeeds, to confirm the number
 * with the server.
 */
package com.pelvenor.sp.ui.homescreen.mobileverification;

import com.pelvenor.sp.ui.base.BasePresenter;

/**
 * MobileVerificationPresenter interface.
 */
public interface MobileVerificationPresenter extends BasePresenter {
    void onSubmitClicked(String otp, boolean isDevice, boolean isFromResend);
}
