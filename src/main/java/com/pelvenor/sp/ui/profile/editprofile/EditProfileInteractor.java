/*
 * Declares the edit screen's data calls: profile update and picture upload, both reporting through
 * ApiListener, plus local saving of the returned user data.
 */
package com.pelvenor.sp.ui.profile.editprofile;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseInteractor;

import java.io.File;
import java.util.HashMap;

public interface EditProfileInteractor extends BaseInteractor {

    void updateProfile(HashMap hashMap, ApiListener listener);

    void uploadImage(File imageFile, ApiListener listener);

    void saveUserData(LoginResponse response);
}
