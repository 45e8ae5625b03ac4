/*
 * Collects the vehicle part of driver registration and hands it to a presenter. The layout fields
 * are bound in init, and the two type cards and the register button get this activity as their
 * click listener. A presenter built over a Retrofit-backed interactor is then attached. On
 * register, the form object passed in under the extra "reg_data" is filled with the vehicle fields
 * and the selected type, then given to the presenter, which validates and sends it. On success the
 * presenter calls navigateToOTPScreen, which opens OTP verification and closes this screen.
 */
package com.pelvenor.sp.ui.onboarding.register.parttwo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.onboarding.otpverification.OTPVerification;
import com.pelvenor.sp.ui.onboarding.register.datamodel.RegisterFormData;

public class RegisterVehicleActivity extends BaseActivity implements View.OnClickListener, RegisterVehicleView {

    private AppCompatEditText etVehicleColor;
    private AppCompatEditText etVehicleNo;
    private AppCompatEditText etLicencePlate;
    private EditText etModelName;
    /**
     * Two selectable cards for vehicle type; their view tags (1 selected, 0 not) hold the choice,
     * which setFormData reads back.
     */
    private RelativeLayout linearBike,linearLite;
    private RegisterVehiclePresenter mRegisterPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_part_two);
        init();
        setListener();
        setToolbar(getString(R.string.title_register));


        // The interactor receives RestClient's Retrofit instance and creates its API interface
        // from it; the presenter owns validation and the network call.
        mRegisterPresenter = new RegisterVehiclePresenterImpl(this, new RegisterVehicleInteractorImpl(RestClient.getRetrofitBuilder()));
        mRegisterPresenter.onAttach();

    }

    private void setListener() {

        linearBike.setOnClickListener(this);
        linearLite.setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);

    }

    private void init() {

        etVehicleColor = findViewById(R.id.etVehicleColor);
        etVehicleNo = findViewById(R.id.etVehicleNo);
        etModelName = findViewById(R.id.etModelName);
        etLicencePlate = findViewById(R.id.etLicencePlate);
        linearBike = findViewById(R.id.linearBike);
        linearLite = findViewById(R.id.linearLite);
        // Only linearLite gets an initial tag, so LITE is the default choice until linearBike is
        // tapped; setFormData reads only this card's tag.
        linearLite.setTag(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.linearBike:
                toggleView(linearBike,linearLite);
                break;

            case R.id.linearLite:
                toggleView(linearLite,linearBike);
                break;

            case R.id.btnRegister:
                // The form is rebuilt from the current field values on every tap, so edits made
                // after a failed validation are picked up.
                mRegisterPresenter.onRegisterClicked(setFormData());
                break;


        }

    }

    /*
     * View toggle: the tag 1 marks the selected layout, 0 the other one
     */
    public void toggleView(RelativeLayout selectedLayout, RelativeLayout unselectedLayout) {
        selectedLayout.setBackgroundResource(R.drawable.background_car_drawable);
        unselectedLayout.setBackgroundResource(R.drawable.background_car_drawable_grey);
        selectedLayout.setTag(1);
        unselectedLayout.setTag(0);
    }



    /**
     * Takes the RegisterFormData received from the previous step and fills in the vehicle fields;
     * the text of etVehicleNo goes into vehicleYear. Example: with linearLite tagged 1,
     * vehicleType is "LITE" and carType "0"; after tapping linearBike, linearLite is tagged 0,
     * giving "BIKE" and "1".
     */
    private RegisterFormData setFormData() {

        RegisterFormData registerFormData = getIntent().getParcelableExtra("reg_data");
        registerFormData.setVehicleColor(etVehicleColor.getText().toString());
        registerFormData.setLicenceNumber(etLicencePlate.getText().toString());
        registerFormData.setVehicleYear(etVehicleNo.getText().toString());
        registerFormData.setModelName(etModelName.getText().toString());

        if ( (int) linearLite.getTag()==1){
            registerFormData.setVehicleType("LITE");
            registerFormData.setCarType("0");
        }else{
            registerFormData.setVehicleType("BIKE");
            registerFormData.setCarType("1");
        }
        return registerFormData;
    }

    @Override
    public void navigateToOTPScreen(LoginResponse loginResponse) {
        Intent intent = new Intent(this, OTPVerification.class);
        // The LoginResponse from the register call is passed on under "login_data" for the OTP
        // screen.
        intent.putExtra("login_data", loginResponse);
        startActivity(intent);
        // RESULT_FIRST_USER (1) tells the caller that registration went through. The OTP screen is
        // started first, then this screen closes.
        setResult(RESULT_FIRST_USER);
        finish();
    }
}
