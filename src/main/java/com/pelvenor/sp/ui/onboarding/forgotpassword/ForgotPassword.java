/*
 * Password-reset screen. The submit button passes the typed email to the presenter, which
 * validates it and sends the reset request. On success the presenter's message is shown in a
 * dialog, and its OK button closes this screen. Errors and the loader are shown through the base
 * view methods the presenter calls.
 */
package com.pelvenor.sp.ui.onboarding.forgotpassword;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;

public class ForgotPassword extends BaseActivity implements View.OnClickListener, ForgotPasswordView {

    private EditText etEmail;
    private ForgotPasswordPresenter forgotPasswordPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        init();
        setToolbar(getString(R.string.title_forgot_password));

        // The presenter gets this activity as its view and an interactor over the shared Retrofit
        // instance. onAttach here pairs with onDetach in onDestroy.
        forgotPasswordPresenter = new ForgotPasswordPresenterImpl(this,
                new ForgotPasswordInteractorImpl(RestClient.getRetrofitBuilder()));
        forgotPasswordPresenter.onAttach();
    }


    private void init() {
        etEmail = findViewById(R.id.etEmail);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // The raw text, possibly empty, goes to the presenter, which does the email check.
                forgotPasswordPresenter.onForgotClicked(etEmail.getText().toString());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        forgotPasswordPresenter.onDetach();
    }

    @Override
    public void navigateToLoginScreen(String message) {
        // The dialog shows the string handed over by the presenter. finish runs only when OK is
        // tapped, so the screen stays open until the user confirms.
        new CustomAlertDialog.Builder(ForgotPassword.this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.text_ok), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }).show();

    }
}
