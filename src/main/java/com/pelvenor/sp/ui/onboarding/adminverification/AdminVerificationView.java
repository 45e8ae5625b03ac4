/*
 * Screen contract for approval checks, adding navigation to home with the login response.
 */
package com.pelvenor.sp.ui.onboarding.adminverification;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseView;

public interface AdminVerificationView extends BaseView {
    void navigateToHomeScreen(LoginResponse response);
}
