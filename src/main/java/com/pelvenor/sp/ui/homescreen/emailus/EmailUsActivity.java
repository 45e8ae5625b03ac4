/*
 * Screen where the user types a query about a booking and submits it. It reads a title and booking
 * id from the launching intent, wires the submit button, and hands clicks to a presenter that
 * calls the server through an interactor built on the shared Retrofit instance. The presenter is
 * attached at the end of onCreate and detached in onDestroy. On success the presenter calls back
 * into showSuccessMessage, whose dialog closes the screen.
 */
package com.pelvenor.sp.ui.homescreen.emailus;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;

public class EmailUsActivity extends BaseActivity implements EmailUsView, View.OnClickListener {
    /**
     * Created only after the views and intent values are set up; onClick and onDestroy both assume
     * it is non-null.
     */
    private EmailUsPresenter mEmailUsPresenter;
    private AppCompatEditText etQuery;
    private String mTitle, mBookingID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_content);

        init();
        getIntentValue();
        setListener();

        mEmailUsPresenter = new EmailUsPresenterImpl(this, new EmailUsInteractorImpl(RestClient.getRetrofitBuilder()));
        mEmailUsPresenter.onAttach();
    }

    private void getIntentValue() {
        if (getIntent() != null) {
            // Either extra may be missing, which leaves the field null; the booking id is passed
            // on to the server as given.
            mTitle = getIntent().getStringExtra("title");
            mBookingID = getIntent().getStringExtra("booking_id");
            setToolbar(mTitle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mEmailUsPresenter.onDetach();
    }

    private void setListener() {
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    private void init() {
        etQuery = findViewById(R.id.etQuery);
    }

    @Override
    public void onClick(View view) {
        // The text is trimmed, so a query of only spaces arrives empty and the presenter drops it
        // without sending a request.
        mEmailUsPresenter.onSubmitClicked(mBookingID, etQuery.getText().toString().trim());
    }

    @Override
    public void showSuccessMessage(String message) {
        // The dialog cannot be cancelled, so the only way out is the OK button, which finishes the
        // activity.
        new CustomAlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.text_ok), this::finish)
                .show();
    }
}
