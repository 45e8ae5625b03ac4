/*
 * Declares the access-token login used to re-check account approval.
 */
package com.pelvenor.sp.ui.onboarding.adminverification;

import com.pelvenor.sp.ui.base.BaseInteractor;

public interface AdminVerificationInteractor extends BaseInteractor {
    void accessTokenLogin(ApiListener listener);
}
