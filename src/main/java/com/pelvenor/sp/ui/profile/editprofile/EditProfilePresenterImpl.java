/*
 * Sits between the edit screen and its interactor. A save checks the form and builds a request map
 * holding only the needed fields. On success it stores the returned LoginResponse, then shows the
 * server's message. An upload sends the picture and passes the parsed Image back to the view. Both
 * paths share showFailure, where a 401 ends the session instead of showing an error.
 */
package com.pelvenor.sp.ui.profile.editprofile;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.Image;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.ui.profile.editprofile.datamodel.EditFormData;
import com.pelvenor.sp.util.ValidationUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfilePresenterImpl extends BasePresenterImpl implements EditProfilePresenter {

    private EditProfileView mEditProfileView;
    private EditProfileInteractor mEditProfileInteractor;

    EditProfilePresenterImpl(EditProfileView view, EditProfileInteractor interactor) {
        mEditProfileView = view;
        mEditProfileInteractor = interactor;
    }

    @Override
    public void onSaveClicked(final EditFormData editFormData, LoginResponse userData) {
        // A failed check shows its own message and returns before any loading indicator or
        // request.
        if (!checkValidation(editFormData)) {
            return;
        }
        mEditProfileView.showLoading();
        mEditProfileInteractor.updateProfile(getHashMap(editFormData, userData), new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                mEditProfileView.hideLoading();
                // The reply is parsed as the full user record and saved before the success dialog
                // appears, so the stored data is current when the screen closes.
                LoginResponse response = commonResponse.toResponseModel(LoginResponse.class);
                mEditProfileInteractor.saveUserData(response);
                mEditProfileView.showSuccessMessage(commonResponse.getMessage());

            }

            @Override
            public void onFailure(ApiError responseError, Throwable t) {
                mEditProfileView.hideLoading();
                showFailure(responseError, t);
            }
        });
    }

    /**
     * Builds the update request. Name, last name and email are added only when they differ from
     * userData. countryCode and mobile are always added, companyAddress only when non-empty, and
     * image only when both URLs exist. For example, with the email as stored and an empty address
     * field, the map has neither "email" nor "companyAddress".
     */
    private HashMap getHashMap(EditFormData editFormData, LoginResponse userData) {
        JSONObject imageJson = new JSONObject();
        HashMap hashMap = new HashMap();

        String strUserName = editFormData.getFirstName();

        checkValidation(editFormData);
        // The comparison is exact and case-sensitive, between the stored value and the trimmed
        // form text.
        if (!userData.getName().equals(strUserName))
            hashMap.put("name", strUserName);

        String strLastName = editFormData.getLastName();
        if (!userData.getLastName().equals(strLastName))
            hashMap.put("lastName", strLastName);

        hashMap.put("countryCode", editFormData.getCountryCode());
        hashMap.put("mobile", editFormData.getMobile());

        if (!editFormData.getSavedAddress().isEmpty())
            hashMap.put("companyAddress", editFormData.getSavedAddress());

        String strEmail = editFormData.getEmail();
        if (!userData.getEmail().equals(strEmail))
            hashMap.put("email", strEmail);

        if (editFormData.getImage() != null)
            if (editFormData.getImage().getThumbnail() != null && editFormData.getImage().getOriginal() != null) {
                try {
                    imageJson.put("original", editFormData.getImage().getOriginal());
                    imageJson.put("thumbnail", editFormData.getImage().getThumbnail());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hashMap.put("image", imageJson.toString());
            }

        return hashMap;
    }


    /**
     * Checks fields in a fixed order and reports only the first failure: first name, last name,
     * email, phone, then non-empty colour and licence number. Country code, address and year are
     * not checked here.
     */
    private boolean checkValidation(EditFormData editFormData) {
        if (!ValidationUtil.checkName(editFormData.getFirstName())) {
            mEditProfileView.showErrorMessage(R.string.error_invalid_name);
            return false;
        } else if (!ValidationUtil.checkName(editFormData.getLastName())) {
            mEditProfileView.showErrorMessage(R.string.error_invalid_last_name);
            return false;
        } else if (!ValidationUtil.checkEmail(editFormData.getEmail())) {
            mEditProfileView.showErrorMessage(R.string.error_invalid_email);
            return false;
        } else if (!ValidationUtil.checkPhone(editFormData.getMobile())) {
            mEditProfileView.showErrorMessage(R.string.error_invalid_phone);
            return false;
        }
        else if (ValidationUtil.genericEmpty(editFormData.getColor())) {
            mEditProfileView.showErrorMessage(R.string.error_invalid_vehicle_color);
            return false;
        }
        else if (ValidationUtil.genericEmpty(editFormData.getLicenceNumber())) {
            mEditProfileView.showErrorMessage(R.string.error_invalid_licence_number);
            return false;
        }
        return true;
    }


    @Override
    public void onUploadImage(final File imageFile) {
        mEditProfileView.showLoading();
        mEditProfileInteractor.uploadImage(imageFile, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // The view is touched only while isViewAttached reports it attached, because the
                // upload can finish after the screen is gone.
                final Image image = commonResponse.toResponseModel(Image.class);
                if (isViewAttached()) {
                    mEditProfileView.hideLoading();
                    mEditProfileView.showProfileImage(image);
                }
            }

            @Override
            public void onFailure(ApiError responseError, Throwable t) {
                if (isViewAttached()) {
                    mEditProfileView.hideLoading();
                    showFailure(responseError, t);
                }
            }
        });
    }

    /**
     * Shared by the save and the upload: a server error shows its own message, and a 401 clears
     * the session and restarts the app instead. Otherwise the call failed and the text comes from t.
     */
    private void showFailure(ApiError responseError, Throwable t) {
        if (responseError != null) {
            if (responseError.getStatusCode() == 401) {
                mEditProfileInteractor.clearSessionManager();
                mEditProfileView.restartApp();
            } else {
                mEditProfileView.showErrorMessage(responseError);
            }
        } else {
            mEditProfileView.showErrorMessage(parseThrowableMessage(t));
        }
    }
}
