/*
 * Shows the driver's earnings total and saved cards and lets the driver pick either earnings or a
 * card as the payment method. onCreate binds the views, fills them from stored user data and
 * builds the presenter. Each onResume asks the presenter for the card list, which returns through
 * showAllCards into the adapter. A choice is first saved to the stored user data and sent to the
 * server through the presenter, and then drawn by rereading that stored data in setData.
 */
package com.pelvenor.sp.ui.workbalance.PaymentMethod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.baserecycler.ActionItemListener;
import com.pelvenor.sp.ui.workbalance.PaymentMethod.adapter.PaymentsAdapter;
import com.pelvenor.sp.ui.workbalance.addcard.AddCardActivity;
import com.pelvenor.sp.ui.workbalance.model.listcarddata.PaymentInfo;
import com.pelvenor.sp.util.DecimalUtil;

public class PaymentMethodActivity extends BaseActivity implements PaymentsView, View.OnClickListener {
    private TextView tvEarningReceived;
    private RelativeLayout rlAddCard;
    private RecyclerView rvShowCards;
    private PaymentsAdapter paymentsAdapter = new PaymentsAdapter(new ActionItemListener() {
        @Override
        public void onRetry() {

        }
    }, this, CommonData.getUserPreferences());
    private ImageView ivSelectedEarnings;
    private TextView tvMyEarnings;
    private LoginResponse userData;
    private PaymentsPresenter mPaymentsPresenter;
    private int numOfCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        setToolbar(getString(R.string.txt_payment_method));
        // init must run before setData, since setData writes to the views and the adapter that
        // init looks up and creates.
        init();
        setData();
        callAddCard();

        // The presenter is built after the views are ready, and onResume, which always runs after
        // onCreate, relies on it already existing.
        mPaymentsPresenter = new PaymentsPresenterImpl(this, new PaymentsInteractorImpl(RestClient.getRetrofitBuilder()));
        mPaymentsPresenter.onAttach();

    }
    @Override
    protected void onResume() {
        super.onResume();
        mPaymentsPresenter.listCards();
    }
    public void init() {

        this.tvEarningReceived = findViewById(R.id.tvEarningReceivi);
        this.rlAddCard = findViewById(R.id.lladdcard);
        this.rvShowCards = findViewById(R.id.rvShowCards);
        this.ivSelectedEarnings = findViewById(R.id.ivSelectedEarning);
        this.tvMyEarnings=findViewById(R.id.tvMyEarnings);
        // This adapter, not the one from the field initializer, is the one bound to the list and
        // the one setData marks as card-selected or not.
        this.paymentsAdapter=new PaymentsAdapter(new ActionItemListener() {
            @Override
            public void onRetry() {

            }
        },PaymentMethodActivity.this, CommonData.getUserPreferences());
        rvShowCards.setAdapter( paymentsAdapter);
        rvShowCards.setLayoutManager(new LinearLayoutManager(this));
        tvMyEarnings.setOnClickListener(this);


    }

    public void setData() {
        userData = CommonData.getUserData();
        tvEarningReceived.setText("$" + DecimalUtil.twoDecimal(userData.getDriver().getTotalPay()));
        // The stored method is matched ignoring case, so "card" and "CARD" behave alike; a null or
        // any other value leaves the icon and the adapter's selection as they were.
        if(userData.getDriver().getPaymentMethod()!=null){
        if (userData.getDriver().getPaymentMethod().equalsIgnoreCase("EARNINGS")) {
            ivSelectedEarnings.setVisibility(View.VISIBLE);
            paymentsAdapter.setSelectedCard(false);
        }
        else if (userData.getDriver().getPaymentMethod().equalsIgnoreCase("CARD")){
            ivSelectedEarnings.setVisibility(View.GONE);
            paymentsAdapter.setSelectedCard(true);
    }
}}


    public void callAddCard() {

        rlAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentMethodActivity.this, AddCardActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showAllCards(PaymentInfo cardsList) {
        rvShowCards.setVisibility(View.VISIBLE);
        paymentsAdapter.addItems(cardsList);
    }

    /**
     * Makes a card the payment method. The method is set at both the top level and the driver
     * level of the stored user data and saved before the request goes out, so setData, which
     * rereads that store, shows the card as selected at once. notifyDataSetChanged then redraws
     * the rows with the new selection.
     */
    public void onCardSelected() {
        userData = CommonData.getUserData();
        userData.setPaymentMethod("CARD");
        userData.getDriver().setPaymentMethod("CARD");
        CommonData.saveUserData(userData);
        mPaymentsPresenter.changePaymentMethod("CARD");
        setData();
        paymentsAdapter.notifyDataSetChanged();
    }

    @Override
    public void navigateToAddCardScreen() {

    }

    @Override
    public void verifyFacebook() {

    }

    @Override
    public void onClick(View v) {
        // Tapping the earnings label follows the same steps as onCardSelected with EARNINGS: the
        // check icon shows and the adapter's card selection is cleared. Any other clicked view
        // goes to addCardClicked.
        if (v.getId() == R.id.tvMyEarnings) {
            userData = CommonData.getUserData();
            userData.setPaymentMethod("EARNINGS");
            userData.getDriver().setPaymentMethod("EARNINGS");
            CommonData.saveUserData(userData);
            mPaymentsPresenter.changePaymentMethod("EARNINGS");
            setData();
            paymentsAdapter.notifyDataSetChanged();


        }else
        mPaymentsPresenter.addCardClicked(numOfCards);
}}
