/*
 * Runs the first registration screen, which collects personal details, a profile photo, a dial
 * code and optional bank details, and passes them to a RegisterPresenterImpl created in onCreate
 * over a RegisterInteractorImpl. A tap on the photo goes to ImageChooser, then ImageCompressor,
 * then the presenter's upload. The server's Image comes back through showProfileImage; the form
 * carries it later, and validation requires it. Pressing register builds a RegisterFormData from
 * the widgets and the last location fix. Only when every presenter check passes does
 * navigateToVehicleRegisteration open the vehicle screen for a result.
 */
package com.pelvenor.sp.ui.onboarding.register.partone;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.Image;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.locationbase.BaseLocationActivity;
import com.pelvenor.sp.ui.onboarding.register.datamodel.RegisterFormData;
import com.pelvenor.sp.ui.onboarding.register.parttwo.RegisterVehicleActivity;
import com.pelvenor.sp.util.IntentUtil;
import com.pelvenor.sp.util.imagepicker.ImageChooser;
import com.pelvenor.sp.util.imagepicker.ImageCompressor;
import com.pelvenor.sp.util.locationlib.MyLocationRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseLocationActivity implements View.OnClickListener, RegisterView, AdapterView.OnItemClickListener {

    /**
     * Bound in init, which has to run before setMessage, setListener and setFormData read these
     * views.
     */
    private AppCompatEditText etFirstName, etLastName, etPassword, etConfirmPassword, etEmail,
            etMobile,etBanco,etAccountNumber,etAccountOwnerName,etIdentCard,etCountryCode;
    private AppCompatTextView tvHaveAccount,tvTermsAndConditions;
    /**
     * Whether each password field currently shows plain text; both start false (masked) and are
     * flipped by the eye-icon touch listeners.
     */
    private boolean showPwd = false, showPwdCon = false;
    private RegisterPresenter mRegisterPresenter;
    /**
     * Compressed photo file from compressImage; null until a compression succeeds.
     */
    private File mProfilePic;
    private AppCompatImageView ivProfilePic;
    /**
     * Set together in showProfileImage: the uploaded image's original URL and the Image itself,
     * which setFormData passes on and checkValidation requires to be non-null.
     */
    private String strProfilePic;
    private Image imageProfile;
    /**
     * Last fix passed to onLocationReceived; null until the first one arrives.
     */
    private Location location;
    private ImageChooser imageChooser;
    private CheckBox cbAhorro,cbCorriente,cbInfoBancaria;
    private LinearLayout llInfoBancaria;
    /**
     * accountType is the trimmed label of the checked account-type box; selectedBank is the
     * spinner's current row text.
     */
    private String accountType,selectedBank;
    private Spinner spinner;

    /**
     * Spinner rows: row 0 is a prompt, not a bank, yet its text still becomes selectedBank while
     * it is selected.
     */
    private static final String[] ITEMS = {"SELECCIONE UN BANCO",
            "BANCO DE GUAYAQUIL",
            "BANCO PICHINCHA",
            "BANCO DEL PACIFICO",
            "BANCO BOLIVARIANO",
            "PRODUBANCO",
            "BANCO DEL AUSTRO",
            "BANCO SOLIDARIO",
            "BANCO INTERNACIONAL",
            "BANCO DE MACHALA",
            "BANCO AMAZONAS",
            "BANCO PROCREDIT"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // init comes first because setMessage, setListener and setSpannable all use views it
        // binds.
        init();
        setMessage();
        setListener();
        setSpannable();
        // Hands a location request to the base activity; any fix is stored when onLocationReceived
        // is called.
        getLocation();
        setToolbar(getString(R.string.title_register));
        // The presenter gets this activity as its RegisterView and an interactor built on the
        // shared Retrofit builder.
        mRegisterPresenter = new RegisterPresenterImpl(this,
                new RegisterInteractorImpl(RestClient.getRetrofitBuilder()));
        mRegisterPresenter.onAttach();
    }

    /**
     * Makes the terms-and-conditions text inside tvTermsAndConditions a bold, non-underlined link.
     */
    private void setSpannable() {
        LinkBuilder.on(tvTermsAndConditions)
                .addLink(getTncLink())
                .build();
    }

    @Override
    protected void onLocationReceived(Location location) {
        this.location = location;
    }

    private void setListener() {
        findViewById(R.id.tvHaveAccount).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.ivProfilePic).setOnClickListener(this);
        etCountryCode.setOnClickListener(this);
        // Toggles password visibility when a finger lifts over the right-hand drawable. The touch
        // counts if its x is at or beyond the field's right edge minus that drawable's width.
        // Index 2 of getCompoundDrawables is the right drawable (order: left, top, right, bottom).
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final int NO_DRAWABLE = 0;
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (etPassword.getRight() - etPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if (showPwd) {
                            // From shown to hidden: mask the text and switch to the crossed-eye
                            // icon; the else branch does the reverse.
                            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            showPwd = false;
                            etPassword.setCompoundDrawablesWithIntrinsicBounds(NO_DRAWABLE, NO_DRAWABLE, R.drawable.ic_visibility_off_pwd, NO_DRAWABLE);
                        } else {
                            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            showPwd = true;
                            etPassword.setCompoundDrawablesWithIntrinsicBounds(NO_DRAWABLE, NO_DRAWABLE, R.drawable.ic_visibility_pwd, NO_DRAWABLE);
                        }
                        // Changing the transformation method can move the cursor, so it is put
                        // back at the end of the text.
                        etPassword.setSelection(etPassword.getText().length());
                        // Consuming the event keeps a tap on the icon from being handled as a tap
                        // on the text; touches elsewhere return false and go through unchanged.
                        return true;
                    }
                }
                return false;
            }
        });

        // Same toggle as above for the confirmation field, tracked by its own showPwdCon flag.
        etConfirmPassword.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final int NO_DRAWABLE = 0;
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (etConfirmPassword.getRight() - etConfirmPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if (showPwdCon) {
                            etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            showPwdCon = false;
                            etConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(NO_DRAWABLE, NO_DRAWABLE, R.drawable.ic_visibility_off_pwd, NO_DRAWABLE);
                        } else {
                            etConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            showPwdCon = true;
                            etConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(NO_DRAWABLE, NO_DRAWABLE, R.drawable.ic_visibility_pwd, NO_DRAWABLE);
                        }
                        etConfirmPassword.setSelection(etConfirmPassword.getText().length());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void getLocation() {
        // A default request from the builder, passed to the base activity with the
        // location-permission rationale text.
        MyLocationRequest myLocationRequest = new MyLocationRequest.Builder().build();
        resolveMyLocationRequest(myLocationRequest.getMyLocationRequest(), getString(R.string.rational_msg_location_permissions), false, false);
    }

    private Link getTncLink() {
        Link link = new Link(getString(R.string.text_terms_n_conditions));
        link.setUnderlined(false);
        link.setTextColor(ContextCompat.getColor(this, R.color.button_color_normal));
        link.setBold(true);
        // A click starts the intent that IntentUtil.openLink builds from the tnc_url string.
        link.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                Context context = RegisterActivity.this;
                context.startActivity(IntentUtil.openLink(context.getString(R.string.tnc_url)));
            }
        });
        return link;
    }

    private void init() {
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etPassword = findViewById(R.id.etPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        etEmail = findViewById(R.id.etEmail);
        etMobile = findViewById(R.id.etMobile);
        tvHaveAccount = findViewById(R.id.tvHaveAccount);
        ivProfilePic = findViewById(R.id.ivProfilePic);
        etCountryCode = findViewById(R.id.etCountryCode);
        // Created here because onClick, onActivityResult and onRequestPermissionsResult all
        // forward to it.
        imageChooser = new ImageChooser.Builder(this).build();
        tvTermsAndConditions = findViewById(R.id.tvTermsAndConditions);

        llInfoBancaria = findViewById(R.id.llInfoBancaria);
        etBanco = findViewById(R.id.etBanco);
        etAccountNumber = findViewById(R.id.etAcountNumber);
        etAccountOwnerName = findViewById(R.id.etAcountOwnerName);
        etIdentCard = findViewById(R.id.etIdentificationCard);
        cbAhorro = findViewById(R.id.cbAhorro);
        cbCorriente = findViewById(R.id.cbCorriente);
        cbInfoBancaria = findViewById(R.id.cbInfoBancaria);

        // All three boxes go to onClick, which shows or hides the bank section and keeps the two
        // account-type boxes exclusive.
        cbAhorro.setOnClickListener(this);
        cbCorriente.setOnClickListener(this);
        cbInfoBancaria.setOnClickListener(this);

        spinner = findViewById(R.id.spnBankList);

        // The adapter reads ITEMS, so spinner positions match the array indexes.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, ITEMS);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Stores the row text, not its position. Spinner reports the initial position 0
                // once it is laid out, so selectedBank starts as the prompt row.
                selectedBank = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to ImageChooser as well as the base activity, so it can act on
        // requests it made.
        imageChooser.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImageChooser sees every result first; the finish check below then runs on the same
        // result.
        imageChooser.onActivityResult(requestCode, resultCode, data);

        // A result code of RESULT_FIRST_USER (1) from any launched activity closes this screen. The
        // request code is not checked.
        if (resultCode == RESULT_FIRST_USER) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                // Sends the current form and the bank checkbox state; the presenter decides
                // whether to move on or show an error.
                mRegisterPresenter.onRegisterClicked(setFormData(), cbInfoBancaria.isChecked());
                break;
            case R.id.ivProfilePic:
                imageChooser.selectImage(new ImageChooser.OnImageSelectListener() {
                    @Override
                    public void loadImage(List<ChosenImage> imageFiles) {
                        // Only the first chosen image is used, taken from its original path, and
                        // it is compressed before any upload.
                        File imageFile = new File(imageFiles.get(0).getOriginalPath());
                        compressImage(imageFile);
                    }
                });
                break;
            case R.id.etCountryCode:
                onCodeClicked();
                break;
            case R.id.cbInfoBancaria:
                // The bank section is visible exactly while this box is checked. The same flag
                // decides whether setFormData fills the bank fields and whether the presenter
                // validates them.
                if (cbInfoBancaria.isChecked()){
                    llInfoBancaria.setVisibility(View.VISIBLE);
                }else {
                    llInfoBancaria.setVisibility(View.GONE);
                }
                break;
            case R.id.cbAhorro:
                // Checking one account type clears the other, so at most one is checked;
                // unchecking a box can leave both clear.
                if (cbCorriente.isChecked()){
                    cbCorriente.setChecked(false);
                }
                break;
            case R.id.cbCorriente:
                if (cbAhorro.isChecked()){
                    cbAhorro.setChecked(false);
                }
                break;
        }
    }

    /**
     * On success with at least one output file, keeps the first compressed file as mProfilePic and
     * starts the upload with it. An empty result or an error changes nothing.
     */
    private void compressImage(File imageFile) {
        ImageCompressor.Builder imageCompressorBuilder = new ImageCompressor.Builder(this);
        imageCompressorBuilder.setFile(imageFile);
        imageCompressorBuilder.setCallback(new ImageCompressor.OnCompressionDone() {
            @Override
            public void onDone(ArrayList<File> files) {
                if (files.size() > 0) {
                    mProfilePic = files.get(0);
                    mRegisterPresenter.onImageUpload(mProfilePic);
                }
            }
            @Override
            public void onError(String message) {

            }
        });

        imageCompressorBuilder.build();
    }

    /**
     * Copies the form into a RegisterFormData. Every text field is trimmed except the country
     * code. Latitude and longitude come from the last received fix; without one they stay 0.
     */
    private RegisterFormData setFormData() {
        RegisterFormData registerFormData = new RegisterFormData();
        registerFormData.setFirstName(etFirstName.getText().toString().trim());
        registerFormData.setLastName(etLastName.getText().toString().trim());
        registerFormData.setEmail(etEmail.getText().toString().trim());
        registerFormData.setPassword(etPassword.getText().toString().trim());
        registerFormData.setConfirmPassword(etConfirmPassword.getText().toString().trim());
        registerFormData.setMobile(etMobile.getText().toString().trim());
        registerFormData.setCountryCode(etCountryCode.getText().toString());
        registerFormData.setImageFile(mProfilePic);
        registerFormData.setImage(imageProfile);
        if (location != null) {
            registerFormData.setLatitude(location.getLatitude());
            registerFormData.setLongitude(location.getLongitude());
        }

        if (cbInfoBancaria.isChecked()){
            registerFormData.setBankName(selectedBank.trim());
            // If neither box is checked, accountType keeps whatever it held before, which is null
            // on the first press.
            if (cbAhorro.isChecked()){
                accountType = cbAhorro.getText().toString().trim();
            }else if (cbCorriente.isChecked()){
                accountType = cbCorriente.getText().toString().trim();
            }
            registerFormData.setAccountType(accountType);
            registerFormData.setAccountOwnerName(etAccountOwnerName.getText().toString().trim());
            registerFormData.setAccountNumber(etAccountNumber.getText().toString().trim());
            registerFormData.setIdentityNumber(etIdentCard.getText().toString().trim());
        }

        return registerFormData;
    }

    @Override
    public void navigateToVehicleRegisteration(RegisterFormData registerFormData) {
        Intent intent = new Intent(this, RegisterVehicleActivity.class);
        // The form travels to the vehicle screen as the reg_data extra.
        intent.putExtra("reg_data", registerFormData);
        // Request code 101. The vehicle screen returning RESULT_FIRST_USER closes this one too.
        startActivityForResult(intent, 101);
    }

    @Override
    public void showProfileImage(Image image) {
        // Stores both the URL and the Image; the Image is what setFormData sends and
        // checkValidation tests.
        strProfilePic = image.getOriginal();
        imageProfile = image;
        // Glide loads the original URL into the profile view with a circle crop.
        Glide.with(this).load(strProfilePic).apply(RequestOptions.circleCropTransform()).into(ivProfilePic);
    }

    private void setMessage() {
        String haveAccount = getString(R.string.text_already_have_an_account);
        String logIn = getString(R.string.btn_text_log_in);
        // Builds "<already have an account> <log in>" with one space between them; getLink then
        // makes the log-in part clickable.
        String message = haveAccount.concat(" ").concat(logIn);
        tvHaveAccount.setText(message);
        LinkBuilder.on(tvHaveAccount)
                .addLink(getLink())
                .build();
    }

    private Link getLink() {
        Link link = new Link(getString(R.string.btn_text_log_in));
        link.setUnderlined(false);
        link.setTextColor(ContextCompat.getColor(this, R.color.button_color_normal));
        link.setBold(true);
        link.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                // Closes this screen and returns to whatever launched it.
                finish();
            }
        });
        return link;
    }

    /**
     * Required by AdapterView.OnItemClickListener; the spinner uses the selection listener set in
     * init instead.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    private void onCodeClicked() {
        final CountryPicker picker = CountryPicker.newInstance(getString(R.string.txt_select_country));
        picker.show(getSupportFragmentManager(), getString(R.string.txt_country_picker));
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                // Writes only the dial code of the chosen country into the field, then closes the
                // picker.
                etCountryCode.setText(dialCode);
                picker.dismiss();
            }
        });
    }
}
