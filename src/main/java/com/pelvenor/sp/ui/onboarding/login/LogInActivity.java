/*
 * Shows the login screen, collects email and password, and hands them to a presenter that
 * validates them and calls the login API through an interactor. onCreate must bind the views in
 * init before setMessage runs, because setMessage writes into the text view that init looks up.
 * The presenter is built and attached in onCreate and detached in onDestroy. It reports back
 * through the LogInView methods, which either mark a field with an error or open the OTP, admin
 * verification or home screen with the login response as the "login_data" extra. On first launch
 * the screen also shows a one-time background permission dialog and, on Android 13 and later, asks
 * for notification permission.
 */
package com.pelvenor.sp.ui.onboarding.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.customview.MaterialEditText;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.onboarding.adminverification.AdminVerificationActivity;
import com.pelvenor.sp.ui.onboarding.forgotpassword.ForgotPassword;
import com.pelvenor.sp.ui.onboarding.otpverification.OTPVerification;
import com.pelvenor.sp.ui.onboarding.register.partone.RegisterActivity;
import com.pelvenor.sp.util.Log;

public class LogInActivity extends BaseActivity implements View.OnClickListener, LogInView {

    /**
     * Input fields read when the login button is tapped; etPassword also carries the
     * visibility-toggle icon handled in init.
     */
    private MaterialEditText etPassword, etEmail;
    private AppCompatTextView tvDontHaveAccount;

    private LogInPresenter mLogInPresenter;

    /**
     * Runtime permissions requested in onCreate when notifications are not yet granted; it holds
     * only this one entry.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * Builds an explicit intent that other screens can use to open this activity; no extras are
     * attached.
     */
    public static Intent callingIntent(Context context) {
        return new Intent(context, LogInActivity.class);
    }

    /**
     * Tracks whether the password is currently shown as plain text; it starts false, so the first
     * tap on the icon reveals the password.
     */
    private boolean showPwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        init();
        setMessage();

        // The interactor receives the Retrofit instance from RestClient, so only the interactor
        // deals with the network layer.
        mLogInPresenter = new LogInPresenterImpl(this,
                new LogInInteractorImpl(RestClient.getRetrofitBuilder()));

        // Called after the presenter is constructed and paired with onDetach in onDestroy.
        mLogInPresenter.onAttach();

        // The flag is saved right after the dialog is shown, so the dialog appears only on the
        // first launch that reaches this point.
        if (!CommonData.getBackgroundPermissionMessage()) {
            showBackgroundPermissionDialog(this);
            CommonData.saveBackgroundPermissionMessage(true);
        }

        // Notification permission is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the check entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(LogInActivity.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                Log.e("Picker Driver", "PERMISSION_GRANTED");
            } else {
                // Request code 411 identifies this request in the permission result callback; if
                // the permission is already granted, the code only logs.
                requestPermissions(permissions,
                        411);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the presenter lifecycle that onCreate began with onAttach.
        mLogInPresenter.onDetach();
    }

    private void init() {
        etPassword = findViewById(R.id.etPassword);
        etEmail = findViewById(R.id.etEmail);

        // All three tap targets go through onClick, which dispatches on the view id.
        findViewById(R.id.btnLogIn).setOnClickListener(this);
        findViewById(R.id.tvDontHaveAccount).setOnClickListener(this);
        findViewById(R.id.tvForgot).setOnClickListener(this);

        tvDontHaveAccount = findViewById(R.id.tvDontHaveAccount);

        // Tapping the right-hand drawable toggles password visibility
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift is handled, so one tap toggles once instead of once on down
                // and again on up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, since the array
                    // is ordered left, top, right, bottom.
                    Drawable drawableRight = etPassword.getCompoundDrawables()[2];
                    // Treats a tap as hitting the icon when x is at least the field's right edge
                    // minus the icon width; for example, with a right edge of 1000 and an icon 48
                    // wide, any x of 952 or more toggles.
                    if (event.getRawX() >= (etPassword.getRight() - drawableRight.getBounds()
                            .width())) {
                        if (showPwd) {
                            etPassword.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                            showPwd = false;
                            etPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                                    .ic_visibility_off_pwd, 0);
                        } else {
                            etPassword.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                            showPwd = true;
                            etPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R
                                    .drawable.ic_visibility_pwd, 0);
                        }
                        // Puts the cursor back at the end of the text after the transformation
                        // method changes.
                        etPassword.setSelection(etPassword.getText().length());
                        // Returning true consumes the icon tap; taps anywhere else return false
                        // and reach the field as usual.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogIn:
                // Both values are trimmed before validation, so leading and trailing spaces in the
                // password are dropped as well.
                mLogInPresenter.onLogInClicked(etEmail.getText().toString().trim(),
                        etPassword.getText().toString().trim());
                break;
            case R.id.tvDontHaveAccount:
                startActivity(new Intent(LogInActivity.this, RegisterActivity.class));
                break;
            case R.id.tvForgot:
                startActivity(new Intent(LogInActivity.this, ForgotPassword.class));
                break;
        }
    }

    @Override
    public void navigateToHomeScreen(LoginResponse loginModel) {
        // Finishing this screen means pressing back from home does not return to login, whereas
        // the OTP and verification routes keep it on the stack.
        finish();
        Intent intent = new Intent(LogInActivity.this, HomeActivity.class);
        // The key "login_data" is the same in all three navigation methods.
        intent.putExtra("login_data", loginModel);
        startActivity(intent);
    }

    @Override
    public void navigateToOTPScreen(LoginResponse loginModel) {
        Intent intent = new Intent(LogInActivity.this, OTPVerification.class);
        intent.putExtra("login_data", loginModel);
        startActivity(intent);
    }

    @Override
    public void navigateToVerificationScreen(LoginResponse loginModel) {
        Intent intent = new Intent(LogInActivity.this, AdminVerificationActivity.class);
        intent.putExtra("login_data", loginModel);
        startActivity(intent);
    }

    @Override
    public void showEmailError(int message) {
        // message is a string resource id chosen by the presenter.
        setErrorAndRequestFocus(etEmail, message);
    }

    @Override
    public void showPasswordError(int message) {
        setErrorAndRequestFocus(etPassword, message);
    }

    /**
     * Joins the "don't have an account" text with the register label and then styles the label
     * part as a link; it relies on init having already set tvDontHaveAccount.
     */
    private void setMessage() {
        String tempMessage = getString(R.string.text_dont_have_an_account) +
                " " + getString(R.string.btn_text_register);
        tvDontHaveAccount.setText(tempMessage);
        LinkBuilder.on(tvDontHaveAccount)
                .addLink(getLink())
                .build();
    }

    private Link getLink() {
        // The link matches the register label appended in setMessage, so only that part of the
        // text is colored and bold.
        Link link = new Link(getString(R.string.btn_text_register));
        link.setUnderlined(false);
        link.setTextColor(ContextCompat.getColor(this, R.color.button_color_normal));
        link.setBold(true);
        link.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {

            }
        });
        return link;
    }

    /**
     * The dialog offers only an Ok button and stores nothing itself; onCreate saves the shown
     * flag.
     */
    private void showBackgroundPermissionDialog(Activity mActivity) {
        new CustomAlertDialog.Builder(mActivity)
                .setTitle(getString(R.string.title_background_permission))
                .setMessage(getString(R.string.message_background_permission))
                .setPositiveButton("Ok", new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {

                    }
                })
                .show();
    }

}
