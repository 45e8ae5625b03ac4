/*
 * Declares the profile-image upload that RegisterPresenterImpl calls, reporting through an
 * ApiListener.
 */
package com.pelvenor.sp.ui.onboarding.register.partone;

import com.pelvenor.sp.ui.base.BaseInteractor;

import java.io.File;

public interface RegisterInteractor {

    void uploadImage(File file, BaseInteractor.ApiListener apiListener);
}
