/*
 * Adds a way to show the success message after a password change.
 */
package com.pelvenor.sp.ui.changepassword;

import com.pelvenor.sp.ui.base.BaseView;

public interface ChangePasswordView extends BaseView {
     void showSuccessMessage(String message);
}
