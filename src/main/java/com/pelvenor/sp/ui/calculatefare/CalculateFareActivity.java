/*
 * Screen where the user enters an amount for a booking and submits it as a new bid or as an edit.
 * The field reformats itself on each change, reading the typed digits as cents, and the send
 * button hands the cleaned amount, the booking id and an edit flag from the intent to the
 * presenter, which calls the interactor and answers through showSuccessMessage. Success closes the
 * screen with result code 2. A help list is filled from help center articles fetched at start.
 */
package com.pelvenor.sp.ui.calculatefare;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.calculatefare.farestatus.FareStatusActivity;
import com.pelvenor.sp.util.DecimalUtil;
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

public class CalculateFareActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, CalculateFareView{

    private EditText tvFare;
    private Button btnSendPrincipal,btnStatus;
    private ImageView ivBack;
    private CalculateFarePresenter mCalculateFarePresenter;
    /**
     * validateNumber tells the text watcher whether the next change came from the user; it starts
     * true so the first change, including a prefilled amount, is formatted.
     */
    private boolean validateNumber = true, indicadorEdit;
    private LinearLayout llSoporte;

    /**
     * ORDER_AMOUNT is the id passed to getArticles; ORDER_HELP is the one article id kept from the
     * result.
     */
    private static final Long ORDER_AMOUNT = 360004036292L;
    private static final Long ORDER_HELP = 360061466231L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate_fare);
        // init must run before the prefill below, since it finds tvFare and attaches the text
        // watcher.
        init();
        setToolbar(getString(R.string.title_request_amount));
        String editAmount = getIntent().getStringExtra("amount_edit");
        Bundle extras = getIntent().getExtras();
        if(editAmount != null)
            tvFare.setText("$" + getIntent().getStringExtra("amount_edit") );

        // INDICADOR is the fallback edit flag used when the send button is pressed.
        indicadorEdit = extras.getBoolean("INDICADOR");
        showHelp();
    }

    public void init(){

        tvFare = findViewById(R.id.tvFare);
        btnSendPrincipal = findViewById(R.id.btnSendPrincipal);
        btnSendPrincipal.setOnClickListener(this);

        btnStatus = findViewById(R.id.btnStatus);
        btnStatus.setOnClickListener(this);
        llSoporte = findViewById(R.id.llSoporte);

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        mCalculateFarePresenter = new CalculateFarePresenterImpl(this,
                new CalculateFareInteractorImpl(RestClient.getRetrofitBuilder()));
        // Attached here and detached in onDestroy; the presenter checks attachment before calling
        // back.
        mCalculateFarePresenter.onAttach();


        tvFare.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Skip the change caused by reformatting the text in setNumber
                if (validateNumber) {
                    // Cleared before setNumber, so the nested callback from its setText takes the
                    // else branch and re-arms the flag. Blank text gets no setText, so it stays set.
                    validateNumber = charSequence.toString().trim().isEmpty();
                    setNumber(charSequence.toString());
                } else
                    validateNumber = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCalculateFarePresenter.onDetach();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnSendPrincipal:
                // The edit flag is read from an extra keyed "false" when one exists, otherwise
                // from INDICADOR; the amount goes with its "$" removed and trimmed.
                mCalculateFarePresenter.onSendFareClicked(getIntent().getStringExtra("booking_id"), getValueString(tvFare.getText().toString()), getIntent().getBooleanExtra("false",indicadorEdit));
                break;

            case R.id.btnStatus:
                startActivity(new Intent(this, FareStatusActivity.class));
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {

        }
        return false;
    }

    @Override
    public void showSuccessMessage(String message) {
        Intent resultData = new Intent();
        resultData.putExtra("message", message);
        // Result code 2 plus the "message" extra, which holds the amount the presenter formatted,
        // is what the launching screen receives.
        setResult(2, resultData);
        finish();
    }

    private void setNumber(String text) {

        if (text != null) {

            if (!text.trim().isEmpty()) {
                double number = getValue(text);
                // setSelection moves the cursor to the end, so the next typed digit lands after
                // the last one.
                tvFare.setText("$ " + DecimalUtil.twoDecimal(number));
                tvFare.setSelection(tvFare.getText().length());
            }
        }
    }

    // Treats the typed digits as cents
    private double getValue(String text) {

        // Dots, commas and the dollar sign are removed so the digits read as one whole number:
        // after typing 4 into "$ 1.23" the text "$ 1.234" becomes " 1234", parsed as 1234 and
        // returned as 12.34; parseDouble ignores the leading space.
        String number = text.replace(".", "").replace(",", "").replace("$", "");
        double value = Double.parseDouble(number);
        return value / 100;
    }

    private String getValueString(String text) {

        // Turns the shown "$ 12.34" into "12.34" for the presenter.
        return text.replace("$", "").trim();
    }

    private void showHelp() {

        // Loaded once and shared by every help row built below.
        Typeface tfRegular = Typeface.createFromAsset(this.getAssets(), "fonts/Montserrat-Light.ttf");

        // The help center session is tied to the signed-in user's full name and email before any
        // article request.
        Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(CommonData.getUserData().getName() + " " + CommonData.getUserData().getLastName())
                .withEmailIdentifier(CommonData.getUserData().getEmail())
                .build();
        Zendesk.INSTANCE.setIdentity(identity);


        Support.INSTANCE.provider().helpCenterProvider().getArticles(ORDER_AMOUNT, new ZendeskCallback<List<Article>>() {
            @Override
            public void onSuccess(List<Article> articles) {
                try {
                    List<Article> articleList = new ArrayList<>();
                    // Walks the fetched articles from last to first and keeps only those whose id
                    // equals ORDER_HELP.
                    for (int i = articles.size() - 1; i >= 0; i--) {
                        if (articles.get(i).getId().longValue() == ORDER_HELP) {
                            articleList.add(articles.get(i));
                        }
                    }


                    // The agent row is added first, so it sits above the article rows in
                    // llSoporte.
                    View agentRow =  LayoutInflater.from(CalculateFareActivity.this.getApplicationContext()).inflate(R.layout.item_view_support, null,false);
                    ((AppCompatTextView)agentRow.findViewById(R.id.tvSection)).setText(getString(R.string.talk_to_an_agent));
                    ((AppCompatTextView)agentRow.findViewById(R.id.tvSection)).setTypeface(tfRegular);
                    ((AppCompatTextView)agentRow.findViewById(R.id.tvSection)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToAnswerBot();
                        }
                    });
                    llSoporte.addView(agentRow);


                    for (final Article article : articleList) {
                        View articleRow =  LayoutInflater.from(CalculateFareActivity.this.getApplicationContext()).inflate(R.layout.item_view_support, null,false);
                        ((AppCompatTextView)articleRow.findViewById(R.id.tvSection)).setText(article.getTitle());
                        ((AppCompatTextView)articleRow.findViewById(R.id.tvSection)).setTypeface(tfRegular);
                        ((AppCompatTextView)articleRow.findViewById(R.id.tvSection)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the article by id in the library's article viewer.
                                ViewArticleActivity.builder(article.getId()).show(CalculateFareActivity.this);
                            }
                        });

                        llSoporte.addView(articleRow);
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
            }
        });
    }

    private void goToAnswerBot(){
    }


}
