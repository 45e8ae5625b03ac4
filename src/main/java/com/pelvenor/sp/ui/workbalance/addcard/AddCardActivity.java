/*
 * Screen where the user enters holder name, card number, expiry and CVV to save a card. A tap on
 * the add button packs the trimmed fields into AddCardData and hands them, with a fresh Paymentez
 * Card, to the presenter. The presenter validates the fields and calls back getPaymentToken, which
 * tokenizes the card with Paymentez; a returned status of "valid" sends the token and the
 * default-card checkbox value back to the presenter for the server. Success ends in a dialog that
 * sets RESULT_OK and finishes; back and the back arrow set RESULT_FIRST_USER.
 */
package com.pelvenor.sp.ui.workbalance.addcard;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.paymentez.android.Paymentez;
import com.paymentez.android.model.Card;
import com.paymentez.android.rest.TokenCallback;
import com.paymentez.android.rest.model.PaymentezError;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;
import com.pelvenor.sp.ui.workbalance.model.addcarddata.AddCardData;
import com.pelvenor.sp.util.CommonUtil;
import com.pelvenor.sp.util.Log;
import com.pelvenor.sp.util.formatter.FourDigitCardNumberWatcher;
import com.pelvenor.sp.util.formatter.TwoDigitCardExpiryWatcher;

public class AddCardActivity extends BaseActivity implements
        View.OnClickListener, AddCardView {

    private AppCompatEditText etHolderName, etCardNumber, etCvv, etExpiryDate;
    private AppCompatCheckBox cbDefaultCard;
    private AddCardPresenter mAddCardPresenter;
    private FirebaseAnalytics eFirebaseCreditCard;
    private FirebaseAnalytics eFirebaseEmbudoCreditCard;
    //true if coming from onBoarding flow else false
    private boolean mIsFromOnBoarding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        // The Paymentez SDK is configured here, before any Paymentez.addCard call in
        // getPaymentToken.
        Paymentez.setEnvironment(false, "YOUR_PAYMENTEZ_APP_CODE", "YOUR_PAYMENTEZ_APP_KEY");
        eFirebaseCreditCard = FirebaseAnalytics.getInstance(this);
        eFirebaseEmbudoCreditCard = FirebaseAnalytics.getInstance(this);
        // init must find the views first, because setListener attaches watchers to them and
        // getIntentValue changes cbDefaultCard.
        init();
        setListener();
        // getIntentValue must run before setToolbar, which reads mIsFromOnBoarding to show or hide
        // the skip button.
        getIntentValue();
        setToolbar(getString(R.string.title_add_new_card));
        // The presenter is created after setToolbar. This works because the skip listener only
        // reads mAddCardPresenter when it is clicked.
        mAddCardPresenter = new AddCardPresenterImpl(this, new AddCardInteractorImpl(RestClient.getRetrofitBuilder()));
        // onAttach here and onDetach in onDestroy bracket the presenter's isViewAttached check, so
        // a server reply that arrives after destruction does not update this screen.
        mAddCardPresenter.onAttach();
    }

    @Override
    protected void onResume() {
        super.onResume();
        eFirebaseEmbudoCreditCard.setCurrentScreen(this, "AddCard", getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAddCardPresenter.onDetach();
    }

    @Override
    public void onClick(View v) {
        // A new Card is used on each tap, and the presenter fills it only when the field checks
        // pass.
        mAddCardPresenter.onAddCardClicked(collectCardData(), new Card());
    }

    @Override
    public void onBackPressed() {
        // RESULT_FIRST_USER (1) lets the caller tell a back press apart from RESULT_OK.
        setResult(RESULT_FIRST_USER);
        super.onBackPressed();
    }

    /**
     * SetListener
     */
    private void setListener() {
        // Only the add button is routed to onClick, so onClick does not check the view id.
        findViewById(R.id.btnAddCard).setOnClickListener(this);
        // The presenter later splits the expiry text on "/" and needs digits on both sides, with
        // at least four on the right.
        etExpiryDate.addTextChangedListener(new TwoDigitCardExpiryWatcher());
        etCardNumber.addTextChangedListener(new FourDigitCardNumberWatcher());
    }

    /**
     * Init
     */
    private void init() {
        etCardNumber = findViewById(R.id.etCardNumber);
        etCvv = findViewById(R.id.etCvv);
        etExpiryDate = findViewById(R.id.etExpiryDate);
        cbDefaultCard = findViewById(R.id.cbDefaultCard);
        etHolderName = findViewById(R.id.etHolderName);
    }

    /**
     * Collect card data
     */
    private AddCardData collectCardData() {
        AddCardData data = new AddCardData();
        // Every field is trimmed so that surrounding spaces do not fail the presenter's length and
        // format checks.
        data.setCardHolderName(etHolderName.getText().toString().trim());
        data.setCardNumber(etCardNumber.getText().toString().trim());
        data.setExpiryDate(etExpiryDate.getText().toString().trim());
        data.setCvv(etCvv.getText().toString().trim());
        return data;
    }

    /**
     * for initializing and setting up toolbar
     */
    @Override
    public void setToolbar(String title) {
        AppCompatTextView tvTitle = findViewById(R.id.tvTitle);
        AppCompatImageView btnBack = findViewById(R.id.btnBack);
        // tvSkip is dereferenced without a null check, so the layout must contain it. The title
        // and back button are optional.
        AppCompatTextView tvSkip = findViewById(R.id.tvSkip);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        // Show/Hide Skip button
        if (mIsFromOnBoarding) {
            tvSkip.setVisibility(View.VISIBLE);
            tvSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping records the skipped step in stored user data and returns RESULT_OK,
                    // the same code a successful add returns.
                    mAddCardPresenter.setIsSkipTrue();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            tvSkip.setVisibility(View.GONE);
        }

        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar back arrow goes through onBackPressed, so it also returns
                    // RESULT_FIRST_USER.
                    onBackPressed();
                }
            });
        }
    }

    /**
     * getting data associated with intent
     */
    private void getIntentValue() {
        if (getIntent() != null) {
            // When the extra is missing, the count defaults to 0 and is treated as the user's
            // first card.
            int numberOfCards = getIntent().getIntExtra("numberOfCards", 0);
            mIsFromOnBoarding = getIntent().getBooleanExtra("isFromOnBoarding", false);
            if (numberOfCards == 0) {
                // For a first card the box is forced on and locked, so that card is always sent as
                // the default.
                cbDefaultCard.setChecked(true);
                cbDefaultCard.setEnabled(false);
            }
        }
    }

    @Override
    public void getPaymentToken(String id, String email, Card card) {
        // The loading indicator is hidden first thing in both SDK callbacks.
        showLoading();
        Paymentez.addCard(this, id, email, card, new TokenCallback() {
            @Override
            public void onSuccess(Card card) {
                hideLoading();
                Log.d("MESS", String.valueOf(card.getStatus()));
                // Only the status "valid" proceeds. Any other status, including null (calling
                // equals on the literal avoids a null dereference), shows a dialog whose OK button
                // only dismisses it.
                if ("valid".equals(card.getStatus())) {
                    // The token is sent with the checkbox state as it is when the callback runs.
                    mAddCardPresenter.addCard(card.getToken(), cbDefaultCard.isChecked());

                    // The event is logged as soon as the server save is requested, before its
                    // outcome is known.
                    eFirebaseCreditCard.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, new Bundle());
                } else {
                    new CustomAlertDialog.Builder(AddCardActivity.this)
                            .setMessage(getString(R.string.error_please_enter_valid_card_details))
                            .setPositiveButton(getString(R.string.text_ok), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick() {

                                }
                            }).show();
                }
            }

            @Override
            public void onError(PaymentezError error) {
                hideLoading();
                Log.w(" ERROR:- ", error.getHelp() + " DESCRIPTION:- " + error.getDescription() + " ERROR TYPE:- " + error.getType());
                // The SDK's help text is shown as a toast, and the user stays on the form to
                // retry.
                CommonUtil.showToast(AddCardActivity.this, error.getHelp());
            }
        });
    }

    @Override
    public void showSuccessMessage(String message) {
        // Because the dialog is not cancelable, it closes only through OK, which always sets
        // RESULT_OK and finishes.
        new CustomAlertDialog.Builder(AddCardActivity.this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.text_ok), () -> {
                    setResult(RESULT_OK);
                    finish();
                }).show();
    }
}
