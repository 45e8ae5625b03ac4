/*
 * Declares the refresh action that re-checks admin approval.
 */
package com.pelvenor.sp.ui.onboarding.adminverification;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface AdminVerificationPresenter extends BasePresenter {
    void checkAdminVerification();
}
