/*
 * Validates the first registration form and uploads the profile image for a RegisterView, using a
 * RegisterInteractor for the network call. onRegisterClicked runs the checks in a fixed order and
 * either shows the first failing message or tells the view to open the vehicle step with the same
 * data. onImageUpload shows loading and starts the upload. On reply it hides loading and shows
 * either the returned Image or an error, but only while the view is attached.
 */
package com.pelvenor.sp.ui.onboarding.register.partone;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.Image;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.ui.onboarding.register.datamodel.RegisterFormData;
import com.pelvenor.sp.util.ValidationUtil;

import java.io.File;

public class RegisterPresenterImpl extends BasePresenterImpl implements RegisterPresenter {

    private RegisterView mRegisterView;
    private RegisterInteractor mRegisterInteractor;

    public RegisterPresenterImpl(RegisterView registerView,
                                 RegisterInteractor registerInteractor) {
        this.mRegisterView = registerView;
        this.mRegisterInteractor = registerInteractor;
    }

    @Override
    public void onRegisterClicked(RegisterFormData formData, boolean bankCheck) {
        checkValidation(formData, bankCheck);
    }

    /**
     * Stops at the first failing check and shows only its message. For example, with no uploaded
     * image and a blank first name, the user sees only the image error. Returns true only after
     * navigating; onRegisterClicked ignores the result.
     */
    private boolean checkValidation(RegisterFormData data, boolean bankCheck) {
        // ValidationUtil password checks return 1 when the check passes, otherwise an error message id
        int checkResult;

        // The image is the server's Image from a finished upload, not the local file, so a photo
        // that was picked but not yet uploaded still fails here.
        if (data.getImage() == null) {
            mRegisterView.showErrorMessage(R.string.error_image);
            return false;
        }

        if (!ValidationUtil.checkName(data.getFirstName())) {
            mRegisterView.showErrorMessage(R.string.error_invalid_name);
            return false;
        }

        if (!ValidationUtil.checkName(data.getLastName())) {
            mRegisterView.showErrorMessage(R.string.error_invalid_last_name);
            return false;
        }

        if (!ValidationUtil.checkEmail(data.getEmail())) {
            mRegisterView.showErrorMessage(R.string.error_invalid_email);
            return false;
        }

        if (!ValidationUtil.checkPhone(data.getMobile())) {
            mRegisterView.showErrorMessage(R.string.error_invalid_phone);
            return false;
        }

        // Each password field is checked on its own before the two are compared, so an invalid
        // confirmation is reported before a mismatch.
        checkResult = ValidationUtil.checkPassword(data.getPassword(), false);
        if (checkResult != 1) {
            mRegisterView.showErrorMessage(checkResult);
            return false;
        }

        checkResult = ValidationUtil.checkPassword(data.getConfirmPassword(), true);
        if (checkResult != 1) {
            mRegisterView.showErrorMessage(checkResult);
            return false;
        }

        checkResult = ValidationUtil.comparePassword(data.getPassword(), data.getConfirmPassword());
        if (checkResult != 1) {
            mRegisterView.showErrorMessage(checkResult);
            return false;
        }

        // Bank fields are checked only when the bank checkbox is on; the owner name uses the same
        // checkName rule as the first and last names.
        if (bankCheck){
            if (!ValidationUtil.checkBankname(data.getBankName())) {
                mRegisterView.showErrorMessage(R.string.error_invalid_bank_name);
                return false;
            }

            if (!ValidationUtil.checkAccountType(data.getAccountType())) {
                mRegisterView.showErrorMessage(R.string.error_invalid_account_type);
                return false;
            }

            if (!ValidationUtil.checkAccountNumber(data.getAccountNumber())) {
                mRegisterView.showErrorMessage(R.string.error_invalid_account_number);
                return false;
            }

            if (!ValidationUtil.checkName(data.getAccountOwnerName())) {
                mRegisterView.showErrorMessage(R.string.error_invalid_owner_name);
                return false;
            }

            if (!ValidationUtil.checkIdentityNumber(data.getIdentityNumber())) {
                mRegisterView.showErrorMessage(R.string.error_invalid_identity_number);
                return false;
            }
        }
        // Reached only when every check that applies has passed; the view receives the same
        // RegisterFormData object.
        mRegisterView.navigateToVehicleRegisteration(data);

        return true;
    }

    @Override
    public void onImageUpload(File file) {
        // Loading is shown before the call and hidden in whichever callback runs.
        mRegisterView.showLoading();

        mRegisterInteractor.uploadImage(file, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // The response is converted to an Image even if the view has gone; only the view
                // calls are skipped.
                Image profilePic = commonResponse.toResponseModel(Image.class);
                if (isViewAttached()) {
                    mRegisterView.hideLoading();
                    mRegisterView.showProfileImage(profilePic);
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable t) {
                if (isViewAttached()) {
                    mRegisterView.hideLoading();

                    // A server ApiError is shown as is; otherwise parseThrowableMessage turns the
                    // Throwable into a message.
                    if (apiError != null) {
                        mRegisterView.showErrorMessage(apiError);
                    } else {
                        mRegisterView.showErrorMessage(parseThrowableMessage(t));
                    }
                }
            }
        });

    }
}
