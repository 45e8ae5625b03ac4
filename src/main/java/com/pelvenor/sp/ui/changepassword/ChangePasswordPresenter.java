package com.pelvenor.sp.ui.changepassword;

import com.pelvenor.sp.ui.base.BasePresenter;

/**
 * <h>ChangePasswordPresenter</h>
 * @description : This is an interface to communicate between {@link ChangePasswordActivity} and {@link ChangePasswordPresenterImpl}
 */
public interface ChangePasswordPresenter extends BasePresenter {
     /**
      * Takes the three entered values and validates them before any request is made.
      */
     void onSavePasswordClicked(String currentPassword, String newPassword, String confirmNewPassword);
}
