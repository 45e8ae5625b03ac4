/*
 * Presenter contract whose single call asks for user data to display.
 */
package com.pelvenor.sp.ui.profile.myprofile;

import com.pelvenor.sp.ui.base.BasePresenter;

public interface MyProfilePresenter extends BasePresenter {
    void userDataRequired();
}
