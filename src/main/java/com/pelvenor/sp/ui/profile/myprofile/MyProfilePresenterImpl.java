/*
 * Reads the stored user data through the interactor and passes it to the view. The read happens on
 * every call, but the view receives the result only while isViewAttached reports true.
 */
package com.pelvenor.sp.ui.profile.myprofile;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BasePresenterImpl;

public class MyProfilePresenterImpl extends BasePresenterImpl implements MyProfilePresenter {

    private MyProfileView mMyProfileView;
    private MyProfileInteractor mMyProfileInteractor;

    MyProfilePresenterImpl(MyProfileView myProfileView, MyProfileInteractor myProfileInteractor) {
        this.mMyProfileView = myProfileView;
        this.mMyProfileInteractor = myProfileInteractor;
    }

    @Override
    public void userDataRequired() {
        LoginResponse userData = mMyProfileInteractor.getUserData();
        if (isViewAttached())
            mMyProfileView.setUserData(userData);
    }
}
