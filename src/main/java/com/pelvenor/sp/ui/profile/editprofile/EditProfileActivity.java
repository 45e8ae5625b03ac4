/*
 * Lets the user edit their profile. It fills the form from the LoginResponse passed in the intent
 * and hands edits to an EditProfilePresenter built over a Retrofit-backed interactor. Save gathers
 * the fields into EditFormData for the presenter to check and send, and the success dialog then
 * sets RESULT_OK and closes the screen. A picked photo goes through ImageChooser and
 * ImageCompressor and is uploaded at once. The Image the server returns replaces imageProfile,
 * which the next save includes. The presenter is attached in onCreate and detached in onDestroy.
 */
package com.pelvenor.sp.ui.profile.editprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.Image;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;
import com.pelvenor.sp.ui.profile.editprofile.datamodel.EditFormData;
import com.pelvenor.sp.util.imagepicker.ImageChooser;
import com.pelvenor.sp.util.imagepicker.ImageCompressor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditProfileActivity extends BaseActivity implements EditProfileView, View.OnClickListener {

    private AppCompatEditText etFirstName, etLastName, etEmail, etMobile, etVehicleColor, etLicencePlate, etCountryCode, etVehicleNo, etSavedAddress;
    private AppCompatImageView ivProfilePic, ivEditPic;
    private EditProfilePresenter mEditProfilePresenter;
    private ImageChooser imageChooser;
    private File mProfilePic;
    /**
     * Image sent with the next save. It starts as the user's stored image and is replaced by each
     * successful upload through showProfileImage.
     */
    private Image imageProfile;
    /**
     * User data read from the intent. The presenter compares the form against it so that unchanged
     * name, last name and email are left out of the request.
     */
    private LoginResponse mUserData;
    private String strProfilePic;

    /**
     * Builds the intent that opens this screen, with the user data as a parcelable under
     * "user_data", the key getIntentValue reads back.
     */
    public static Intent callingIntent(Context context, LoginResponse userData) {
        return new Intent(context, EditProfileActivity.class)
                .putExtra("user_data", userData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // init must run before setListener and getIntentValue, because both use the views it looks
        // up.
        init();
        setListener();
        getIntentValue();
        setToolbar(getString(R.string.title_edit_profile));

        // The interactor gets the shared Retrofit instance and the presenter gets this activity as
        // its view, so results come back through showSuccessMessage and showProfileImage.
        mEditProfilePresenter = new EditProfilePresenterImpl(this, new EditProfileInteractorImpl(RestClient.getRetrofitBuilder()));
        mEditProfilePresenter.onAttach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEditProfilePresenter.onDetach();
    }

    private void getIntentValue() {
        if (getIntent() != null) {
            mUserData = getIntent().getParcelableExtra("user_data");
            imageProfile = mUserData.getImage();
            showProfileImage(imageProfile);
            setUserData();
        }
    }

    private void setUserData() {
        etFirstName.setText(mUserData.getName());
        // First and last name are shown but cannot be edited here.
        etFirstName.setEnabled(false);
        etLastName.setText(mUserData.getLastName());
        etLastName.setEnabled(false);
        etEmail.setText(mUserData.getEmail());
        etCountryCode.setText(mUserData.getCountryCode());
        etMobile.setText(mUserData.getMobile());
        // etVehicleNo shows the vehicle year, and getUpdatedData reads it back as the year.
        etVehicleNo.setText(String.valueOf(mUserData.getDriver().getVehicleYear()));
        etVehicleColor.setText(mUserData.getDriver().getVehicleColor());
        etLicencePlate.setText(String.valueOf(mUserData.getDriver().getmCNumber()));
        // The saved address is filled only when a driver address object exists. Otherwise the
        // field stays empty and the presenter leaves companyAddress out of the request.
        if (mUserData.getDriverAddressID() != null)
            etSavedAddress.setText(mUserData.getDriverAddressID().getCompanyAddress());
    }

    private void setListener() {
        findViewById(R.id.btnSave).setOnClickListener(this);
        etCountryCode.setOnClickListener(this);
        etSavedAddress.setOnClickListener(this);
        ivEditPic.setOnClickListener(this);
    }

    private void init() {
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etSavedAddress = findViewById(R.id.etSavedAddress);
        etEmail = findViewById(R.id.etEmail);
        etMobile = findViewById(R.id.etMobile);
        etLicencePlate = findViewById(R.id.etLicencePlate);
        etVehicleColor = findViewById(R.id.etVehicleColor);
        etVehicleNo = findViewById(R.id.etVehicleNo);
        ivProfilePic = findViewById(R.id.ivProfilePic);
        ivEditPic = findViewById(R.id.ivEditPic);
        // ivEditPic is shown so the photo can be changed from this screen.
        ivEditPic.setVisibility(View.VISIBLE);
        etCountryCode = findViewById(R.id.etCountryCode);
        // One ImageChooser serves the whole screen, so activity results and permission results are
        // forwarded to it below.
        imageChooser = new ImageChooser.Builder(this).build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped, so neither the place picker nor ImageChooser
        // sees them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // place autocomplete request
                case 1:
                    // Request code 1 is the one onClick uses for PlaceAutocomplete. Only the
                    // chosen place's address text is kept.
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    etSavedAddress.setText(place.getAddress());
                    break;
                default:
                    // Any other request code is treated as belonging to ImageChooser.
                    imageChooser.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets ImageChooser continue a pick that had to ask for permission first.
        imageChooser.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // The presenter checks the form first, and nothing is sent if a check fails.
                mEditProfilePresenter.onSaveClicked(getUpdatedData(), mUserData);
                break;
            case R.id.etCountryCode:
                onCodeClicked();
                break;
            case R.id.etSavedAddress:
                try {
                    Intent intent =
                            new PlaceAutocomplete
                                    .IntentBuilder(1)
                                    .build(EditProfileActivity.this);
                    // The result comes back to onActivityResult under the same code 1.
                    startActivityForResult(intent, 1);
                } catch (GooglePlayServicesRepairableException
                        | GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ivEditPic:
                imageChooser.selectImage(new ImageChooser.OnImageSelectListener() {
                    @Override
                    public void loadImage(List<ChosenImage> images) {
                        // Only the first chosen image is used, and it is compressed before upload.
                        File imageFile = new File(images.get(0).getOriginalPath());
                        compressImage(imageFile);
                    }
                });
                break;
        }
    }

    /**
     * Reads every field, trimmed, into EditFormData together with the current imageProfile, so an
     * image uploaded earlier goes out with this save.
     */
    private EditFormData getUpdatedData() {

        EditFormData editFormData = new EditFormData();
        editFormData.setFirstName(etFirstName.getText().toString().trim());
        editFormData.setLastName(etLastName.getText().toString().trim());
        editFormData.setEmail(etEmail.getText().toString().trim());
        editFormData.setMobile(etMobile.getText().toString().trim());
        editFormData.setCountryCode(etCountryCode.getText().toString().trim());
        editFormData.setImage(imageProfile);
        editFormData.setSavedAddress(etSavedAddress.getText().toString().trim());
        editFormData.setLicenceNumber(etLicencePlate.getText().toString().trim());
        editFormData.setYear(etVehicleNo.getText().toString().trim());
        editFormData.setColor(etVehicleColor.getText().toString().trim());

        return editFormData;
    }


    private void onCodeClicked() {
        CountryPicker picker = CountryPicker.newInstance(getString(R.string.txt_select_country));
        picker.show(getSupportFragmentManager(), getString(R.string.txt_country_picker));
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                // Only the dial code is written into the field, and the picker closes after a
                // choice.
                etCountryCode.setText(dialCode);
                picker.dismiss();

            }
        });
    }

    /**
     * When the compressor returns at least one file, the first one is uploaded through the
     * presenter. An empty list or an error uploads nothing and shows nothing.
     */
    private void compressImage(final File imageFile) {

        ImageCompressor.Builder builder = new ImageCompressor.Builder(this);
        builder.setFile(imageFile);
        builder.setCallback(new ImageCompressor.OnCompressionDone() {
            @Override
            public void onDone(ArrayList<File> imageList) {
                if (imageList.size() > 0) {
                    mProfilePic = imageList.get(0);
                    mEditProfilePresenter.onUploadImage(mProfilePic);
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
        builder.build();
    }

    @Override
    public void showSuccessMessage(String message) {

        // Pressing OK is what ends the screen: it sets RESULT_OK, so the starting activity can
        // tell the profile was saved, then finishes.
        new CustomAlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.text_ok), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void showProfileImage(Image imageProfile) {
        // Called once at start with the stored image and again after each upload. Keeping the
        // image in imageProfile makes it part of the next save, and Glide draws its original-size
        // URL circle-cropped.
        strProfilePic = imageProfile.getOriginal();

        this.imageProfile = imageProfile;

        Glide.with(this).load(strProfilePic).apply(RequestOptions.circleCropTransform()).into(ivProfilePic);

    }

}
