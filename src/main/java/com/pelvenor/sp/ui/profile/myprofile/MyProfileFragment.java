/*
 * Shows the signed-in user's name, phone, email and profile picture, and sends taps to editing,
 * password change or logout. onCreateView binds the views, then builds a MyProfilePresenterImpl
 * with a MyProfileInteractorImpl. The presenter reads the stored LoginResponse and calls back
 * setUserData, which fills the views and keeps the object for the edit screen. When the edit
 * screen returns RESULT_OK, the data is reloaded and the host is told through
 * UpdateProfileListener.
 */
package com.pelvenor.sp.ui.profile.myprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseFragment;
import com.pelvenor.sp.ui.changepassword.ChangePasswordActivity;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.profile.editprofile.EditProfileActivity;

public class MyProfileFragment extends BaseFragment implements MyProfileView, View.OnClickListener {

    /**
     * Request code for the edit screen; onActivityResult reloads data only for this code paired
     * with RESULT_OK.
     */
    private static final int REQUEST_EDIT_PROFILE = 1006;

    private Context mContext;
    private MyProfilePresenter mMyProfilePresenter;
    private AppCompatTextView tvName, tvPhoneNumber, tvEmail, tvLogout;
    private AppCompatImageView ivProfilePic;
    /**
     * Last data passed to setUserData, handed on to the edit screen; null until the presenter has
     * delivered data.
     */
    private LoginResponse mUserData;

    public static MyProfileFragment newInstance() {
        return new MyProfileFragment();
    }

    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        // init must run before setListener, which uses ivProfilePic. Both must run before the
        // presenter call, since setUserData writes into these views.
        init(view);
        setListener(view);
        mMyProfilePresenter = new MyProfilePresenterImpl(this, new MyProfileInteractorImpl());
        // The presenter is attached first because userDataRequired pushes data only when its
        // isViewAttached check passes.
        mMyProfilePresenter.onAttach();
        mMyProfilePresenter.userDataRequired();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMyProfilePresenter.onDetach();
    }

    private void setListener(View view) {
        ivProfilePic.setOnClickListener(this);
        view.findViewById(R.id.btnEditProfile).setOnClickListener(this);
        view.findViewById(R.id.tvChangePassword).setOnClickListener(this);
        view.findViewById(R.id.tvLogout).setOnClickListener(this);
    }

    private void init(View view) {
        tvPhoneNumber = view.findViewById(R.id.tvPhoneNumber);
        tvName = view.findViewById(R.id.tvName);
        tvEmail = view.findViewById(R.id.tvEmail);
        ivProfilePic = view.findViewById(R.id.ivProfilePic);
        tvLogout = view.findViewById(R.id.tvLogout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            // Both steps are posted to the main looper and run after this callback returns. The
            // host context must implement UpdateProfileListener, or the cast throws
            // ClassCastException.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mMyProfilePresenter.userDataRequired();
                    ((MyProfileFragment.UpdateProfileListener) mContext).updateProfile();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEditProfile:
                startActivityForResult(EditProfileActivity.callingIntent(mContext, mUserData), REQUEST_EDIT_PROFILE);
                break;
            case R.id.tvChangePassword:
                startActivity(ChangePasswordActivity.callingIntent(mContext));
                break;
            // Logout works only when the host activity is a HomeActivity; any other host makes the
            // cast fail.
            case R.id.tvLogout:
                ((HomeActivity) getActivity()).logout();
                break;
        }
    }

    @Override
    public void setUserData(LoginResponse loginResponse) {
        mUserData = loginResponse;
        // getName, getLastName, getCountryCode and getMobile must be non-null, since String.concat
        // throws NullPointerException on a null argument; for example, name Ana and last name Ruiz
        // give "Ana Ruiz".
        String fullName = loginResponse.getName().concat(" ").concat(loginResponse.getLastName());
        String phoneNumber = "".concat(loginResponse.getCountryCode()).concat(" ").concat(loginResponse.getMobile());
        tvName.setText(fullName);
        tvPhoneNumber.setText(phoneNumber);
        tvEmail.setText(loginResponse.getEmail());
        // The picture loads, circle-cropped, from the original URL only when an image with a
        // non-empty thumbnail exists; otherwise ivProfilePic keeps its current content.
        if (loginResponse.getImage() != null && loginResponse.getImage().getThumbnail() != null && !loginResponse.getImage().getThumbnail().isEmpty())
            Glide.with(mContext).load(loginResponse.getImage().getOriginal()).apply(RequestOptions.circleCropTransform()).into(ivProfilePic);
    }

    public interface UpdateProfileListener {
        void updateProfile();
    }
}
