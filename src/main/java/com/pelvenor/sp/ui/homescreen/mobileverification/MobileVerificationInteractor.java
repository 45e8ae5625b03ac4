/*
 * Contract for the network call that marks the user's mobile as verified.
 */
package com.pelvenor.sp.ui.homescreen.mobileverification;

import com.pelvenor.sp.ui.base.BaseInteractor;

/**
 * MobileVerificationInteractor interface.
 */
public interface MobileVerificationInteractor extends BaseInteractor {
    void verifyOtp(ApiListener apiListener);
}
