/*
 * Callback the presenter uses to hand the loaded user data to the screen.
 */
package com.pelvenor.sp.ui.profile.myprofile;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseView;

public interface MyProfileView extends BaseView {
    void setUserData(LoginResponse loginResponse);
}
