/*
 * Hosts the change-password form. It collects three trimmed password fields, passes them to the
 * presenter on save, and shows a blocking success dialog that closes the screen. The presenter is
 * attached in onCreate and detached in onDestroy, and it checks that attachment before it touches
 * this view from network callbacks.
 */
package com.pelvenor.sp.ui.changepassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog.CustomDialogInterface;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, ChangePasswordView {

    private AppCompatEditText etCurrentPassword, etNewPassword, etConfirmNewPassword;
    private ChangePasswordPresenter mChangePasswordPresenter;

    /**
     * Factory for the Intent that opens this screen, so callers need not name the class.
     */
    public static Intent callingIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setToolbar(getString(R.string.title_change_password));
        mChangePasswordPresenter = new ChangePasswordPresenterImpl(this, new ChangePasswordInteractorImpl(RestClient.getRetrofitBuilder()));
        // Attaching before any click can fire lets the presenter treat this view as live when
        // callbacks arrive.
        mChangePasswordPresenter.onAttach();
        init();
        setListener();
    }

    private void init() {
        etCurrentPassword = findViewById(R.id.etCurrentPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmNewPassword = findViewById(R.id.etConfirmNewPassword);
    }

    private void setListener() {
        findViewById(R.id.btnSavePassword).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here makes late network responses skip this destroyed activity.
        mChangePasswordPresenter.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSavePassword:
                // Surrounding whitespace is trimmed from all three fields before they are
                // validated and sent.
                mChangePasswordPresenter.onSavePasswordClicked(etCurrentPassword.getText().toString().trim(),
                        etNewPassword.getText().toString().trim(), etConfirmNewPassword.getText().toString().trim());
                break;
        }
    }

    @Override
    public void showSuccessMessage(final String message) {
        new CustomAlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.text_ok), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }).show();
    }
}
