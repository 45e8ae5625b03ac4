/*
 * Lets the user give proof of delivery for the active booking, either as a photo or as a
 * six-character code, chosen by the TYPE extra that callingIntent sets. setData shows the matching
 * panel, and a code that is already approved shows the check panel instead. For a photo, the
 * picked image is compressed and handed to ProofDeliveryPresenter for upload. onImageUploaded then
 * asks the presenter to attach the thumbnail to the booking, and finishSetProofOfDelivery updates
 * the screen with the result. For a code, six input boxes in llOtpContainer are joined and sent
 * through the presenter once six characters are there.
 */
package com.pelvenor.sp.ui.homescreen.proof;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.Image;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.homescreen.map.model.BookingDataOrganizer;
import com.pelvenor.sp.util.imagepicker.ImageChooser;
import com.pelvenor.sp.util.imagepicker.ImageCompressor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProofDeliveryActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llOtpContainer;
    private LoginResponse userdata;
    private ImageView ivPhoto;
    private ProofDeliveryPresenter mProofDeliveryPresenter;
    /**
     * Last compressed photo, the file handed to the presenter for upload.
     */
    private File mProofPhoto;
    private AppCompatButton btnSubmit, btnCheck;
    private ImageChooser imageChooser;

    private LinearLayout llCode, llPhoto, llCheck;

    /**
     * Compared with PHOTO and CODE in setData and finishSetProofOfDelivery. Any other value leaves
     * both panels at their layout visibility.
     */
    private String proofOfDeliveryType;

    public static Intent callingIntent(Context context, String proof) {
        // The proof type travels as the TYPE extra and is required: setData calls equals on it, so
        // starting the screen without this extra throws a NullPointerException.
        return new Intent(context, ProofDeliveryActivity.class).putExtra("TYPE", proof);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_proof_delivery);

        proofOfDeliveryType = getIntent().getStringExtra("TYPE");

        userdata = CommonData.getUserData();

        init();
        setToolbar(getString(R.string.register_code));
        setListeners();
        setData();
        // Runs after init because it reads the six boxes from llOtpContainer.
        handleOtpContainerFields();
        mProofDeliveryPresenter = new ProofDeliveryPresenter(ProofDeliveryActivity.this, new ProofDeliveryInteractor(RestClient.getRetrofitBuilder()));
        // The presenter gets this activity and an interactor built on the Retrofit client from
        // RestClient, and onAttach is called right after it is built.
        mProofDeliveryPresenter.onAttach();
    }

    private void init(){
        llOtpContainer = findViewById(R.id.llOtpConatiner);
        ivPhoto = findViewById(R.id.ivPhoto);
        llCode = findViewById(R.id.llCode);
        llPhoto = findViewById(R.id.llPhoto);
        llCheck = findViewById(R.id.llCheck);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCheck = findViewById(R.id.btnCheck);
        imageChooser = new ImageChooser.Builder(ProofDeliveryActivity.this).build();
    }

    private void setListeners(){
        ivPhoto.setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

    }

    private void setData(){
        new BookingDataOrganizer(userdata.getActiveBooking(), false);

        if (proofOfDeliveryType.equals("PHOTO")){
            llPhoto.setVisibility(View.VISIBLE);
            // An existing proof URL is loaded at once, so a stored photo is visible when the
            // screen opens.
            if (userdata.getActiveBooking().getProofOfDelivery() != null && userdata.getActiveBooking().getProofOfDelivery().length() > 0){
                Glide.with(this).load(userdata.getActiveBooking().getProofOfDelivery()).into(ivPhoto);
            }
        }

        if (proofOfDeliveryType.equals("CODE")){
            llCode.setVisibility(View.VISIBLE);
            // An approved code swaps the entry panel for the check panel, so the code cannot be
            // sent again.
            if (userdata.getActiveBooking().isProofOfDeliveryApproved()){
                llCheck.setVisibility(View.VISIBLE);
                llCode.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivPhoto:
                imageChooser.selectImage(new ImageChooser.OnImageSelectListener() {
                    @Override
                    public void loadImage(List<ChosenImage> images) {
                        // Only the first chosen image is used, and its original file is compressed
                        // before upload.
                        compressImage(new File(images.get(0).getOriginalPath()));
                    }
                });
                break;
            case R.id.btnSubmit:
                // Nothing is sent unless six characters are present; otherwise only an error
                // message is shown.
                if (validateCode()){
                    mProofDeliveryPresenter.setProofOfDeliveryCode(userdata.getActiveBooking().getId(), getCode());
                }else{
                    showErrorMessage("Ingrese el codigo completo");
                }
                break;
            case R.id.btnCheck:
                // The check button is in the panel shown after approval and just leaves the
                // screen.
                onBackPressed();
                break;
        }
    }

    /**
     * Checks only the total length of the joined text, so any six characters across the boxes
     * pass, for example 123456.
     */
    private boolean validateCode(){
        return getCode().length() == 6;
    }

    /**
     * Joins the text of the first six children of llOtpContainer in order. Each child must be an
     * AppCompatEditText, or the cast throws.
     */
    private String getCode(){
        String otp = "";
        AppCompatEditText editText;

        for (int i = 0; i < 6; i++) {
            editText = (AppCompatEditText) llOtpContainer.getChildAt(i);
            if (i < 6) {
                otp += editText.getText().toString();
            }
        }
        return otp;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded so the chooser can finish the pick that onClick started;
        // permission answers are forwarded below for the same reason.
        imageChooser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imageChooser.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void compressImage(final File image) {
        ImageCompressor.Builder builder = new ImageCompressor.Builder(this);
        builder.setFile(image);
        builder.setCallback(new ImageCompressor.OnCompressionDone() {
            @Override
            public void onDone(ArrayList<File> compressedFiles) {
                // An empty result uploads nothing and leaves mProofPhoto unchanged.
                if (compressedFiles.size() > 0) {
                    mProofPhoto = compressedFiles.get(0);
                    mProofDeliveryPresenter.onImageUpload(mProofPhoto);
                }
            }

            @Override
            public void onError(String message) {
            }
        });
        // build is called only after the file and the callback are set on the builder.
        builder.build();
    }

    public void onImageUploaded(Image image) {
        // The uploaded image's thumbnail URL, not the local file, is what gets attached to the
        // booking.
        mProofDeliveryPresenter.setProofOfDelivery(userdata.getActiveBooking().getId(), image.getThumbnail());
    }

    public void finishSetProofOfDelivery(LoginResponse user){
        // For a photo, the returned user data replaces the cached copy and the new proof URL is
        // drawn circle-cropped. For a code, both entry panels hide and the check panel shows.
        if (proofOfDeliveryType.equals("PHOTO")){
            userdata = user;
            Glide.with(ProofDeliveryActivity.this).load(userdata.getActiveBooking().getProofOfDelivery()).apply(RequestOptions.circleCropTransform()).into(ivPhoto);
        }else if(proofOfDeliveryType.equals("CODE")) {
            llCode.setVisibility(View.GONE);
            llPhoto.setVisibility(View.GONE);
            llCheck.setVisibility(View.VISIBLE);
        }
    }

    private void handleOtpContainerFields() {
        for (int i = 0; i < 6; i++) {
            AppCompatEditText editText = (AppCompatEditText) llOtpContainer.getChildAt(i);
            final int position = i;
            if (i < 6) {
                editText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Delete on an empty box moves focus to the previous box, except on the
                        // first box. Returning false lets the box still handle the key itself.
                        if (keyCode == KeyEvent.KEYCODE_DEL
                                && event.getAction() == KeyEvent.ACTION_DOWN) {

                            if (editText.getText().toString().isEmpty()) {
                                if (position != 0) {
                                    llOtpContainer.getChildAt(position - 1).requestFocus();
                                }
                            }
                        }
                        return false;
                    }
                });

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any text in a box moves focus to the next box, except from the last
                        // (index 5). For example, typing into box 2 sends focus to box 3.
                        if (!editText.getText().toString().isEmpty()) {
                            if (position != 5) {
                                llOtpContainer.getChildAt(position + 1).requestFocus();
                            }

                        }
                    }
                });
            }
        }
    }
}
