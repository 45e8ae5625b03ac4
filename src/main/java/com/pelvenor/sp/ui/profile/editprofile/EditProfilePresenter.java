/*
 * Handles the edit screen's actions: checking and saving the form against the stored user data,
 * and uploading a chosen picture.
 */
package com.pelvenor.sp.ui.profile.editprofile;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BasePresenter;
import com.pelvenor.sp.ui.profile.editprofile.datamodel.EditFormData;

import java.io.File;

public interface EditProfilePresenter extends BasePresenter {

    void onSaveClicked(EditFormData editFormData, LoginResponse userData);

    void onUploadImage(File imageFile);
}
