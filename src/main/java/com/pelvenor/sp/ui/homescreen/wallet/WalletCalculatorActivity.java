/*
 * Lets the user type a wallet amount, send it to the server, and keep it locally once the server
 * accepts it. While the user types, the field is reformatted as money, with the digits read as
 * cents. The update button passes the value to the presenter, which calls the interactor. On
 * success the presenter calls saveWallet, which stores the amount in CommonData and closes the
 * screen. The screen also lists the articles of one help-center section as rows; tapping a row
 * opens that article.
 */
package com.pelvenor.sp.ui.homescreen.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.util.DecimalUtil;
import com.pelvenor.sp.util.Log;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.Article;
import zendesk.support.Support;
import zendesk.support.guide.ViewArticleActivity;

public class WalletCalculatorActivity extends BaseActivity implements WalletCalculatorView, View.OnClickListener {
    /**
     * Passed to getArticles as the help-center section whose articles are listed below the form.
     */
    private static final Long DRIVER_WALLET = 360011917311L;
    private LinearLayout llBack, llSoporte;
    private EditText etWallet;
    private Button updateWallet;
    /**
     * Toggles so the text watcher skips the change that its own reformatting causes.
     */
    private boolean validateNumber = true;
    private WalletCalculatorPresenter mWalletPresenter;

    public static Intent callingIntent(Context context) {
        return new Intent(context, WalletCalculatorActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_calculator);

        // The presenter is built with this activity as its view and an interactor on the shared
        // Retrofit instance, then attached before any request can start.
        mWalletPresenter = new WalletCalculatorPresenterImpl(this, new WalletCalculatorInteractorImpl(RestClient.getRetrofitBuilder()));
        mWalletPresenter.onAttach();

        init();
        showHelp();
        setListeners();
    }

    private void init() {
        llBack = findViewById(R.id.llBack);
        etWallet = findViewById(R.id.etWallet);
        updateWallet = findViewById(R.id.updateWallet);
        llSoporte = findViewById(R.id.llSoporte);
    }

    private void setListeners() {
        llBack.setOnClickListener(this);
        updateWallet.setOnClickListener(this);
        etWallet.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Skip the change caused by reformatting the text ourselves
                if (validateNumber) {
                    // The flag must be cleared before setNumber runs. setText inside it fires this
                    // callback again at once; that call sees false, restores true and returns, so
                    // each user edit is reformatted exactly once.
                    validateNumber = false;
                    setNumber(charSequence.toString());
                } else
                    validateNumber = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llBack) {
            onBackPressed();
        } else if (id == R.id.updateWallet) {
            // An empty field sends 0 rather than parsing an empty string.
            if (etWallet.length() > 0) {
                mWalletPresenter.editWallet(getValue(etWallet.getText().toString()));
            } else {
                mWalletPresenter.editWallet(0);
            }
        }
    }


    /**
     * Reformats the field as money and moves the cursor to the end. For example, "$ 12.34"
     * followed by a typed 5 gives "$ 12.345", which reads as 12345 cents and becomes "$ 123.45".
     */
    private void setNumber(String number) {
        if (number == null || number.trim().isEmpty()) {
            return;
        }
        double value = getValue(number);
        etWallet.setText("$ " + DecimalUtil.twoDecimal(value));
        etWallet.setSelection(etWallet.getText().length());
    }

    // Strips formatting and reads the digits as cents
    private double getValue(String value) {
        // After the stripping, "$ 1,234.56" leaves " 123456", which parseDouble reads as 123456
        // and the division turns into 1234.56. Any character besides digits, whitespace and the
        // three stripped ones makes parseDouble throw NumberFormatException.
        value = value.replace(".", "");
        value = value.replace(",", "");
        value = value.replace("$", "");
        return (Double.parseDouble(value) / 100);
    }

    @Override
    public void saveWallet(double wallet) {
        // This runs only after the server accepted the amount. Finishing returns to the previous
        // screen, which can then show the new value.
        CommonData.saveWallet(wallet);
        finish();
    }


    private void showHelp() {
        final Typeface tfRegular = Typeface.createFromAsset(getAssets(),
                "fonts/Montserrat-Light.ttf");
        // The help center is given an anonymous identity that carries the user's full name and
        // email from CommonData.
        Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(CommonData.getUserData().getName() + " " + CommonData.getUserData().getLastName())
                .withEmailIdentifier(CommonData.getUserData().getEmail())
                .build();
        Zendesk.INSTANCE.setIdentity(identity);
        Support.INSTANCE.provider().helpCenterProvider().getArticles(DRIVER_WALLET, new ZendeskCallback<List<Article>>() {
            @Override
            public void onSuccess(List<Article> articlesResponse) {
                List<Article> articles = new ArrayList<>();
                // The articles are copied in reverse, so they are listed last to first.
                for (int i = articlesResponse.size() - 1; i >= 0; i--) {
                    articles.add(articlesResponse.get(i));
                }
                LayoutInflater inflater = null;
                for (final Article article : articles) {

                    // The rows are inflated from the application context with no parent and added
                    // one by one under llSoporte.
                    inflater = LayoutInflater.from(getApplicationContext());
                    View view = inflater.inflate(R.layout.item_view_support, null, false);

                    ((AppCompatTextView) view.findViewById(R.id.tvSection)).setText(article.getTitle());
                    ((AppCompatTextView) view.findViewById(R.id.tvSection)).setTypeface(tfRegular);
                    view.findViewById(R.id.tvSection).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the tapped article in the library's article viewer, started
                            // from this activity.
                            ViewArticleActivity.builder(article.getId()).show(WalletCalculatorActivity.this);
                        }
                    });
                    llSoporte.addView(view);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // On failure the error is only logged, and the help list stays empty.
                Log.e("Zendesk Error", errorResponse.getReason());

            }
        });
    }

}
