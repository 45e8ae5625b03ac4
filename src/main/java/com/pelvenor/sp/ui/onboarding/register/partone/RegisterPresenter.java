/*
 * Declares what RegisterActivity asks of its presenter: check the form when register is pressed,
 * and upload a chosen profile image.
 */
package com.pelvenor.sp.ui.onboarding.register.partone;

import com.pelvenor.sp.ui.base.BasePresenter;
import com.pelvenor.sp.ui.onboarding.register.datamodel.RegisterFormData;

import java.io.File;

public interface RegisterPresenter extends BasePresenter {

    void onRegisterClicked(RegisterFormData formData, boolean bankCheck);

    void onImageUpload(File file);
}
