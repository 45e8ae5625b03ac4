/*
 * Runs the screen where the user types a six-box code for email verification, then moves them on
 * once the server accepts it. The activity joins the boxes into one string and passes it, with the
 * login data it was started with, to the presenter. The presenter runs the interactor's network
 * request. On success it calls back into this activity, acting as the view, to open either the
 * home screen or the admin verification screen. The presenter is attached at the end of onCreate
 * and detached in onDestroy.
 */
package com.pelvenor.sp.ui.onboarding.otpverification;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.onboarding.adminverification.AdminVerificationActivity;

import java.util.ArrayList;
import java.util.List;

public class OTPVerification extends BaseActivity implements View.OnClickListener,
        OTPVerificationView {
    private AppCompatButton btnSubmit;
    private LinearLayout llOtpConatiner;
    private OTPVerificationPresenter mOtpPresenter;
    private TextView tvResendOtp;
    /**
     * Read from the login_data extra in init and may be null; setMessage checks for that, and the
     * value is passed unchanged to the presenter and to whichever screen opens next.
     */
    private LoginResponse loginResponse;
    private AppCompatTextView tvHead;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        // init must run first, because the listener, message and field setup below all read the
        // views and loginResponse that it fills in.
        init();
        setListner();
        setMessage();
        handleOtpContainerFields();
        setToolbar(getString(R.string.title_otp));
        // The listeners set above only fire after onCreate returns, and by then mOtpPresenter has
        // been assigned here.
        mOtpPresenter = new OTPVerificationPresenterImpl(this,
                new OTPVerificationInteractorImpl(RestClient.getRetrofitBuilder()));
        mOtpPresenter.onAttach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the onAttach call made at the end of onCreate.
        mOtpPresenter.onDetach();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_FIRST_USER instead of the default RESULT_CANCELED, so the launching
        // activity can tell a back press apart from other ways of leaving.
        setResult(RESULT_FIRST_USER);
        finish();
    }

    /**
     * method for init.
     */
    private void init(){
        llOtpConatiner = findViewById(R.id.llOtpConatiner);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvResendOtp = findViewById(R.id.tvResendOtp);
        tvHead = findViewById(R.id.tvHead);
        loginResponse = getIntent().getParcelableExtra("login_data");
    }

    /**
     * method for set click listner
     */
    private void setListner(){
        btnSubmit.setOnClickListener(this);
        tvResendOtp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnSubmit:
                String stOtp = "";
                // Joins the trimmed text of every child box in order, and a blank box adds
                // nothing: boxes "1","2","","4","5","6" give "12456".
                for (int i = 0; i < llOtpConatiner.getChildCount(); i++) {
                    AppCompatEditText edt = (AppCompatEditText) llOtpConatiner.getChildAt(i);
                    stOtp += edt.getText().toString().trim();
                }
                // The presenter only rejects a string that is entirely empty, so a partly filled
                // code is still sent.
                mOtpPresenter.onVerifyClicked(loginResponse,stOtp);
                break;
            case R.id.tvResendOtp:
                mOtpPresenter.resendEmail();
                break;
        }
    }

    /**
     * method for handle on otp edittexts.
     */
    private void handleOtpContainerFields(){
        // Expects llOtpConatiner to hold at least six AppCompatEditText children, with index 0 as
        // the first box and 5 as the last.
        for (int i = 0; i < 6; i++) {
            final AppCompatEditText editText = (AppCompatEditText) llOtpConatiner.getChildAt(i);
            final int index = i;
            if (index < 6) {
                editText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // Backspace in an already empty box moves focus back to the previous box,
                        // except in the first. Returning false lets the normal delete handling
                        // still run.
                        if (keyCode == KeyEvent.KEYCODE_DEL &&
                                keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            if (editText.getText().toString().isEmpty() && index != 0) {
                                llOtpConatiner
                                        .getChildAt(index - 1).requestFocus();
                            }
                        }
                        return false;
                    }
                });
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // When a box gets text, focus jumps to the next box so digits can be typed
                        // in a row; the last box, index 5, keeps focus. Deleting leaves the box
                        // empty, so focus does not move.
                        if (!editText.getText().toString().isEmpty() && index != 5) {
                            llOtpConatiner
                                    .getChildAt(index + 1).requestFocus();
                        }
                    }
                });
            }
        }

    }


    @Override
    public void navigateToActivationScreen() {
        // Passes the same login data on and finishes, so pressing back on the next screen does not
        // come back here.
        startActivity(new Intent(OTPVerification.this,AdminVerificationActivity.class)
        .putExtra("login_data",loginResponse));
        finish();
    }

    @Override
    public void navigateToHomeScreen() {
        // Same hand-off as the activation route, but used when the stored user is already
        // admin-verified.
        startActivity(new Intent(OTPVerification.this, HomeActivity.class)
        .putExtra("login_data",loginResponse));
        finish();
    }

    /**
     * method for set texts on tv head
     */
    private void setMessage() {
        // Requires an email because getLinks builds a Link from it. The text becomes the intro
        // string, the email and the closing string, joined by single spaces.
        if (loginResponse != null && loginResponse.getEmail() != null) {
            String mesage = getString(R.string.label_msg_otp_verification).concat(" ").
                    concat(loginResponse.getEmail())
                    .concat(" ")
                    .concat(getString(R.string.label_msg_otp_verification_after_number_added));
            tvHead.setText(mesage);
            // LinkBuilder finds each link's exact text inside tvHead and applies its styling
            // there.
            LinkBuilder.on(tvHead).addLinks(getLinks()) .build();
        }
    }


    /**
     * Create links which will be spanable.
     */
    private List getLinks() {
        List<Link> linkList = new ArrayList<>();
        // The email and the closing sentence are both shown bold and black with no underline, so
        // they stand out from the intro text.
        Link link = new Link(loginResponse.getEmail());
        link.setTextColor(ContextCompat.getColor(this,R.color.black));
        link.setUnderlined(false);
        link.setBold(true);

        Link mesageTwo = new Link(getString(R.string.label_msg_otp_verification_after_number_added));
        mesageTwo.setUnderlined(false);
        mesageTwo.setBold(true);
        mesageTwo.setTextColor(ContextCompat.getColor(this,R.color.black));

        linkList.add(link);
        linkList.add(mesageTwo);

        return linkList;

    }

}
