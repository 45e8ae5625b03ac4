/*
 * Serves the profile's user data straight from CommonData local storage, with no network call.
 */
package com.pelvenor.sp.ui.profile.myprofile;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

public class MyProfileInteractorImpl extends BaseInteractorImpl implements MyProfileInteractor {

    @Override
    public LoginResponse getUserData() {
        return CommonData.getUserData();
    }
}
