/*
 * Adds the save's success message and a new profile picture to the base view.
 */
package com.pelvenor.sp.ui.profile.editprofile;

import com.pelvenor.sp.data.model.LoginResponse.Image;
import com.pelvenor.sp.ui.base.BaseView;

public interface EditProfileView extends BaseView {

    void showSuccessMessage(String message);

    void showProfileImage(Image imageProfile);
}
