/*
 * Contract for fetching the stored user data that the profile presenter shows.
 */
package com.pelvenor.sp.ui.profile.myprofile;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseInteractor;

public interface MyProfileInteractor extends BaseInteractor {
    LoginResponse getUserData();
}
