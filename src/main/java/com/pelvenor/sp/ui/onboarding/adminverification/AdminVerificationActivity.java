/*
 * Screen shown while an account waits for approval. The refresh button asks the presenter to
 * re-check through an access-token login. When the presenter reports the account as verified, this
 * screen opens home and passes along the login response. The presenter is built with this activity
 * as its view and an interactor over the shared Retrofit instance. It is attached in onCreate and
 * detached in onDestroy.
 */
package com.pelvenor.sp.ui.onboarding.adminverification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.homescreen.HomeActivity;

public class AdminVerificationActivity extends BaseActivity implements View.OnClickListener, AdminVerificationView {

    private Button btnRefresh;
    private AdminVerificationPresenter adminVerificationPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apporval_pending);
        init();
        setListner();
        setToolbar(getString(R.string.title_approval));

        adminVerificationPresenter = new AdminVerificationPresenterImpl(this,
                new AdminVerificationInteractorImpl(RestClient.getRetrofitBuilder()));
        // Attached here and detached in onDestroy. The presenter's network callbacks check
        // isViewAttached before updating this screen.
        adminVerificationPresenter.onAttach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adminVerificationPresenter.onDetach();
    }

    public void init() {
        btnRefresh = findViewById(R.id.btnRefresh);
    }

    public void setListner() {
        btnRefresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the refresh button is handled; any other id does nothing.
            case R.id.btnRefresh:
                adminVerificationPresenter.checkAdminVerification();
                break;
        }
    }

    @Override
    public void navigateToHomeScreen(LoginResponse response) {
        Intent intent = new Intent(AdminVerificationActivity.this, HomeActivity.class);
        // The whole response goes under the "login_data" key, and the home screen must read that
        // same key.
        intent.putExtra("login_data", response);
        startActivity(intent);
    }

    @Override
    public void setToolbar(String title) {
        AppCompatTextView tvTitle = findViewById(R.id.tvTitle);
        AppCompatImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setVisibility(View.GONE);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }
}
