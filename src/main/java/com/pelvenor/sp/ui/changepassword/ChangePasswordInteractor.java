package com.pelvenor.sp.ui.changepassword;

import com.pelvenor.sp.ui.base.BaseInteractor;

/**
 * <h>ChangePasswordInteractor</h>
 * @description : This is an interface to communicate between {@link ChangePasswordPresenterImpl} and {@link ChangePasswordInteractorImpl}
 */
public interface ChangePasswordInteractor extends BaseInteractor {
     /**
      * Only the current and new passwords go to the server. The confirmation is checked locally.
      */
     void changePassword (String currentPassword, String newPassword, ApiListener listener);
}
