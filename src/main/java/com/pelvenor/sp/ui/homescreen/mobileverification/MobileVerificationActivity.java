/*
 * Verifies the user's mobile number with Firebase phone authentication and then confirms the
 * verification with the app's server through the presenter. Tapping the resend text calls sendSms,
 * which asks Firebase to send a code; onCodeSent keeps the returned verification id. The user
 * types the code into six single-character fields that move focus forward and back on their own
 * and submit when the last one changes. verify joins the typed characters, or takes an
 * auto-retrieved code, pairs them with the stored id and signs in. On success the presenter
 * records verification and setResultOkAndFinish closes with RESULT_OK, while Back closes with
 * result 1.
 */
package com.pelvenor.sp.ui.homescreen.mobileverification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.profile.editprofile.EditProfileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MobileVerificationActivity extends BaseActivity implements View.OnClickListener, MobileVerificationView {
    private AppCompatButton btnSubmit;
    private AppCompatTextView tvResend, tvEditPhone, tvVerificationMsg;
    private AppCompatEditText otp1, otp2, otp3, otp4, otp5, otp6;
    private LinearLayoutCompat llOtpContainer;
    private static final String EMAIL = "email";
    /**
     * Number of code fields; handleOtpContainerFields casts the first otpCount children of
     * llOtpContainer to EditText, so the layout must hold at least this many, in order.
     */
    private int otpCount = 6;
    /**
     * Length of the last code tried, written in verifyPhoneNumber and read later in the
     * asynchronous sign-in callback to decide whether to show the invalid-code toast.
     */
    private int codeLength = 0;
    private int secondCount = 0;
    /**
     * Forwarded to the presenter after a successful sign-in; every path that reaches sign-in sets
     * it to true first.
     */
    private boolean isDevice = true;
    private boolean isFromResend = false;
    /**
     * smsCode is set only by automatic retrieval and stays set afterwards; verificationId stays
     * null until Firebase reports a sent code.
     */
    private String smsCode, mPhoneNumber, verificationId;
    private FirebaseAuth auth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallback;
    private MobileVerificationPresenter mOtpPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_otp_verification);
        // The presenter is attached here and detached in onDestroy, and its callbacks check
        // attachment before they touch this view.
        mOtpPresenter = new MobileVerificationPresenterImpl(this, new MobileVerificationInteractorImpl(RestClient.getRetrofitBuilder()));
        mOtpPresenter.onAttach();
        auth = FirebaseAuth.getInstance();
        mCallback = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                showLoading();
                smsCode = phoneAuthCredential.getSmsCode();
                isDevice = true;
                if (smsCode != null) {
                    verify(smsCode);
                } else {
                    signInWithPhone(phoneAuthCredential);
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                showErrorMessage(e.getMessage());
            }

            @Override
            public void onCodeSent(String sentVerificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(sentVerificationId, forceResendingToken);
                // verify needs this id to build a credential from typed characters, so a code
                // typed before any send has no id to pair with.
                verificationId = sentVerificationId;
                Toast.makeText(getApplicationContext(), R.string.otp_send_message, Toast.LENGTH_SHORT).show();
            }
        };

        // init must run before getIntentValue, because setMessage writes to tvVerificationMsg,
        // which init looks up.
        init();
        getIntentValue();
        setListener();
    }

    @Override
    protected void onResume() {
        // onCreate runs before onResume, so the number built here from stored country code and
        // mobile replaces the one read from the intent. This also refreshes the message after
        // returning from EditProfileActivity.
        mPhoneNumber = CommonData.getUserData().getCountryCode() + CommonData.getUserData().getMobile();
        setMessage();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOtpPresenter.onDetach();
    }

    private void getIntentValue() {
        if (getIntent() != null) {
            // callingIntent stores the number under this same key.
            mPhoneNumber = getIntent().getStringExtra(EMAIL);
            setMessage();
        }
    }

    private void setMessage() {
        String text = getString(R.string.label_msg_otp_mobile_verification).concat(" ").concat(mPhoneNumber).concat(" ");
        tvVerificationMsg.setText(text);
        LinkBuilder.on(tvVerificationMsg).addLinks(getLinks()).build(); // create the transformed text and set to the TextView
    }

    /**
     * Both entries are styled bold and not underlined: the phone number and the after-number
     * label.
     */
    private List getLinks() {
        ArrayList<Link> list = new ArrayList<>();
        Link link = new Link(mPhoneNumber);
        link.setUnderlined(false);
        link.setBold(true);
        Link constLink = new Link(getString(R.string.label_msg_otp_mobile_verification_after_number_added));
        constLink.setUnderlined(false);
        constLink.setBold(true);
        list.add(link);
        list.add(constLink);
        return list;
    }

    @Override
    public void onBackPressed() {
        // 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a back
        // press apart from both.
        setResult(1);
        finish();
    }

    /**
     * Method to init widgets
     */
    private void init() {
        llOtpContainer = findViewById(R.id.llOtpConatiner);
        llOtpContainer.setOnClickListener(this);

        tvVerificationMsg = findViewById(R.id.tvVerificationMsg);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvResend = findViewById(R.id.tvResend);
        tvEditPhone = findViewById(R.id.tvEditPhone);

        otp1 = findViewById(R.id.etOtp1);
        otp2 = findViewById(R.id.etOtp2);
        otp3 = findViewById(R.id.etOtp3);
        otp4 = findViewById(R.id.etOtp4);
        otp5 = findViewById(R.id.etOtp5);
        otp6 = findViewById(R.id.etOtp6);

        otp1.setOnClickListener(this);
        otp2.setOnClickListener(this);
        otp3.setOnClickListener(this);
        otp4.setOnClickListener(this);
        otp5.setOnClickListener(this);
        otp6.setOnClickListener(this);

        // Only fields two to six get this listener, so focus landing on any of them is pulled back
        // to the first while the first is empty.
        onFocus(otp2);
        onFocus(otp3);
        onFocus(otp4);
        onFocus(otp5);
        onFocus(otp6);

        handleOtpContainerFields();

        secondCount = 20000;
        // No code is requested automatically; the first send happens when the user taps this text,
        // which routes to sendSms.
        tvResend.setText(getString(R.string.text_send_otp));
        setResendListener();
    }

    public void onFocus(TextView textView) {
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus; it acts only while the first field is
                // empty, moving focus there and asking for the soft keyboard.
                if ("".equals(otp1.getText().toString())) {
                    llOtpContainer.getChildAt(0).requestFocus();
                    otp1.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(otp1, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Method to setResendListener
     */
    private void setResendListener() {
        findViewById(R.id.tvResend).setOnClickListener(this);
    }

    /**
     * Method to setListener
     */
    private void setListener() {
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        findViewById(R.id.tvEditPhone).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                isDevice = true;
                verify(null);
                return;
            case R.id.tvEditPhone:
                startActivity(EditProfileActivity.callingIntent(this, CommonData.getUserData()));
                return;
            case R.id.tvResend:
                sendSms();
                return;
            case R.id.llOtpConatiner:
            case R.id.etOtp1:
            case R.id.etOtp2:
            case R.id.etOtp3:
            case R.id.etOtp4:
            case R.id.etOtp5:
            case R.id.etOtp6:
                // A tap on the container or any field jumps to the first field only when all six
                // are empty; otherwise the tapped field keeps focus.
                if ("".equals(otp1.getText().toString()) &&
                        "".equals(otp2.getText().toString()) &&
                        "".equals(otp3.getText().toString()) &&
                        "".equals(otp4.getText().toString()) &&
                        "".equals(otp5.getText().toString()) &&
                        "".equals(otp6.getText().toString())) {
                    llOtpContainer.getChildAt(0).requestFocus();
                    otp1.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(otp1, InputMethodManager.SHOW_IMPLICIT);
                }
            default:
        }
    }

    private void handleOtpContainerFields() {
        for (int i = 0; i < otpCount; i++) {
            final int j = i;
            // Child i of the container is field i, so j indexes the neighbours used for moving
            // focus back and forward.
            final EditText editText = (EditText) llOtpContainer.getChildAt(i);
            if (i < otpCount) {
                editText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Delete on an already empty field moves focus one field back, e.g. from
                        // field 3 to field 2; the first field (j 0) has nowhere to go.
                        if ((keyCode == KeyEvent.KEYCODE_DEL) && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (editText.getText().toString().trim().isEmpty() && j != 0) {
                                llOtpContainer.getChildAt(j - 1).requestFocus();
                            }
                        }
                        // Returning false leaves the key to the EditText, so delete still removes
                        // text normally.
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
                    public void afterTextChanged(Editable edt) {
                        // A non-empty field other than the last moves focus forward. Any change to
                        // the last field, or a field left empty after a change, falls to the else
                        // branch and triggers a submit with whatever is typed.
                        if (!editText.getText().toString().trim().isEmpty() && j != otpCount - 1) {
                            llOtpContainer.getChildAt(j + 1).requestFocus();
                        } else {
                            onClick(btnSubmit);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setResultOkAndFinish() {
        setResult(RESULT_OK);
        finish();
    }

    private void verify(String receivedCode) {
        String code = receivedCode;
        if (code == null) {
            // Fields are trimmed and joined in child order; "1","2","3","4","5","6" gives
            // "123456", while one empty field gives a five-character code.
            code = ((AppCompatEditText) llOtpContainer.getChildAt(0)).getText().toString().trim()
                    + ((AppCompatEditText) llOtpContainer.getChildAt(1)).getText().toString().trim()
                    + ((AppCompatEditText) llOtpContainer.getChildAt(2)).getText().toString().trim()
                    + ((AppCompatEditText) llOtpContainer.getChildAt(3)).getText().toString().trim()
                    + ((AppCompatEditText) llOtpContainer.getChildAt(4)).getText().toString().trim()
                    + ((AppCompatEditText) llOtpContainer.getChildAt(5)).getText().toString().trim();
        }
        verifyPhoneNumber(verificationId, code);
    }

    private void verifyPhoneNumber(String verificationId, String code) {
        try {
            // Stored before building the credential, so the sign-in callback and the catch block
            // both see the length of this attempt.
            codeLength = code.length();
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signInWithPhone(credential);
        } catch (Exception e) {
            // Any exception from building the credential or starting sign-in lands here; the toast
            // shows only for a full six-character code, so partial input fails silently.
            if (code.length() == 6) {
                Toast.makeText(getApplicationContext(), R.string.error_invalid_otp, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void signInWithPhone(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            // The presenter gets a fixed non-empty string as otp, which passes its
                            // empty check; the typed code itself is not passed on.
                            mOtpPresenter.onSubmitClicked("1111", isDevice, true);
                            Toast.makeText(getApplicationContext(), R.string.otp_ok, Toast.LENGTH_SHORT).show();
                        } else {
                            // No toast for shorter codes or for auto-retrieved ones (smsCode set);
                            // loading is hidden in both branches.
                            if (codeLength == 6 && smsCode == null) {
                                Toast.makeText(getApplicationContext(), R.string.error_invalid_otp, Toast.LENGTH_SHORT).show();
                            }
                        }
                        hideLoading();
                    }
                });
    }

    public void sendSms() {
        if (mPhoneNumber != null) {
            // Requests a code with a 60-second timeout tied to this activity; results arrive
            // through mCallback.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(mPhoneNumber, 60, TimeUnit.SECONDS, this, mCallback);
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_bad_connection_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    public String getETOtp() {
        // Same trimmed join of the six fields as in verify.
        return ((AppCompatEditText) llOtpContainer.getChildAt(0)).getText().toString().trim()
                + ((AppCompatEditText) llOtpContainer.getChildAt(1)).getText().toString().trim()
                + ((AppCompatEditText) llOtpContainer.getChildAt(2)).getText().toString().trim()
                + ((AppCompatEditText) llOtpContainer.getChildAt(3)).getText().toString().trim()
                + ((AppCompatEditText) llOtpContainer.getChildAt(4)).getText().toString().trim()
                + ((AppCompatEditText) llOtpContainer.getChildAt(5)).getText().toString().trim();
    }

    public static Intent callingIntent(Context context, String phoneNumber) {
        // The number goes under the EMAIL key, which getIntentValue reads back.
        return new Intent(context, MobileVerificationActivity.class)
                .putExtra(EMAIL, phoneNumber);
    }
}
