/*
 * Screen where a driver picks one of four fixed recharge amounts and confirms a recharge paid from
 * earnings or by card. onCreate builds the presenter over a Retrofit interactor, then sends the
 * payment method chosen by the static flag to the server. onChangeSuccess saves that method into
 * CommonData and reveals one of two card views. On each resume, reloadViews re-reads the stored
 * user data; for CARD it asks for the card list, and showAllCards keeps the first card. Confirm
 * opens ConfirmRechargeDialog, whose onConfirm starts the recharge, and success updates the
 * earnings text.
 */
package com.pelvenor.sp.ui.workbalance.addbalance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.dialog.ConfirmRechargeDialog;
import com.pelvenor.sp.ui.workbalance.PaymentMethod.PaymentMethodActivity;
import com.pelvenor.sp.ui.workbalance.addbalance.adapter.AddBalanceAdapter;
import com.pelvenor.sp.ui.workbalance.addbalance.model.RechargeResponse;
import com.pelvenor.sp.ui.workbalance.addbalance.model.TextsModel;
import com.pelvenor.sp.ui.workbalance.model.listcarddata.Cards;
import com.pelvenor.sp.ui.workbalance.model.listcarddata.PaymentInfo;
import com.pelvenor.sp.util.DecimalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddBalanceActivity extends BaseActivity implements AddBalanceView, View.OnClickListener, ConfirmRechargeDialog.ConfirmRechargeListener {
    private RecyclerView mRecyclerView;
    private AddBalanceAdapter mAddBalanceAdapter;
    private AddBalancePresenterImpI mAddBalancePresenter;
    private List rechargeAmounts = new ArrayList<>();
    private TextView changePaymentMethod;
    /**
     * Static, so it is shared by every instance. It keeps whatever value the last callingIntent
     * call gave it, and it is false if callingIntent was never called.
     */
    private static boolean mIsCard;
    private TextView tvEarnings;
    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvCardNumber;
    private ImageView ivCardType;
    private CardView llCard2;
    private CardView llCard;
    private ImageView ivBack;
    private LoginResponse userData;
    /**
     * Card the recharge is charged to. It stays null until showAllCards gets a non-empty list, and
     * while it is null a CARD confirm only shows a warning.
     */
    private Cards mCard;

    /**
     * Besides building the intent, this sets the static card flag that setViews reads in onCreate.
     */
    public static Intent callingIntent(Context context, boolean isCard) {
        mIsCard = isCard;
        return new Intent(context, AddBalanceActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_balance);
        setToolbar(getString(R.string.txt_add_balance));
        mRecyclerView = findViewById(R.id.rvselecbalance);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(AddBalanceActivity.this, LinearLayoutManager.VERTICAL, false));
        // The four amounts offered, added as boxed Doubles to the raw list the adapter shows.
        Collections.addAll(rechargeAmounts, 5.0, 10.0, 20.0, 50.0);
        mAddBalanceAdapter = new AddBalanceAdapter(rechargeAmounts);
        mRecyclerView.setAdapter(mAddBalanceAdapter);
        mAddBalancePresenter = new AddBalancePresenterImpI(this, new AddBalanceInteractorImpl(RestClient.getRetrofitBuilder()));
        mAddBalancePresenter.onAttach();
        // Asks for a server text by a fixed id; the reply arrives in getMessage.
        mAddBalancePresenter.getMessage("5f47e1cd57f34c1df79db327");
        // init must run before setViews and setListeners, because both use the views that init
        // looks up.
        init();
        setViews();
        setListeners();

    }

    /**
     * Sends the payment method chosen by mIsCard to the server. For EARNINGS it also hides the
     * change link and the card icon, and shows "$" followed by the total pay from
     * DecimalUtil.twoDecimal.
     */
    private void setViews() {
        if (mIsCard) {
            mAddBalancePresenter.changePaymentMethod("CARD");
            ivCardType.setVisibility(View.INVISIBLE);

        } else {
            mAddBalancePresenter.changePaymentMethod("EARNINGS");
            ivCardType.setVisibility(View.GONE);
            changePaymentMethod.setVisibility(View.GONE);
            tvEarnings.setText("$"+DecimalUtil.twoDecimal(CommonData.getUserData().getDriver().getTotalPay()));
            tvCardNumber.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadViews();

    }

    /**
     * Re-reads user data on every call, so a method saved while another screen was open shows
     * here. A null method hides the icon. CARD shows a generic card label until showAllCards
     * replaces it with the first card. Any other value changes nothing.
     */
    public void reloadViews() {
        userData = CommonData.getUserData();
        if (userData.getDriver().getPaymentMethod() == null) {
            ivCardType.setVisibility(View.GONE);
        } else {
            if (userData.getDriver().getPaymentMethod().equalsIgnoreCase("EARNINGS")) {
                ivCardType.setVisibility(View.GONE);
                tvCardNumber.setText(getResources().getText(R.string.text_my_earnings)+" ($ "+DecimalUtil.twoDecimal(userData.getDriver().getTotalPay())+")"+"++");
                tvCardNumber.setCompoundDrawables(null, null, null, null);
            } else if (userData.getDriver().getPaymentMethod().equalsIgnoreCase("CARD")) {
                mAddBalancePresenter.listCards();
                ivCardType.setVisibility(View.INVISIBLE);
                tvCardNumber.setText(getResources().getText(R.string.txt_card));
            }
        }
    }

    /**
     * Both card views start hidden; onChangeSuccess reveals one of them.
     */
    private void init() {
        userData = CommonData.getUserData();
        changePaymentMethod = findViewById(R.id.txtChangePaymentMethod);
        tvConfirm = findViewById(R.id.tvConfirm);
        tvCancel = findViewById(R.id.tvCancel);
        tvCardNumber=findViewById(R.id.tvNumberCard);
        ivCardType = findViewById(R.id.ivCardType2);
        ivBack = findViewById(R.id.ivBack);
        llCard = findViewById(R.id.llCard);
        llCard2 = findViewById(R.id.llCard2);
        tvEarnings =findViewById(R.id.tvEarnings);
        llCard.setVisibility(View.GONE);
        llCard2.setVisibility(View.GONE);
    }

    public void setListeners() {
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        changePaymentMethod.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtChangePaymentMethod:
                // When that screen closes, onResume runs reloadViews to pick up the new method.
                startActivity(new Intent(this, PaymentMethodActivity.class));
                break;
            case R.id.tvConfirm:
                // Confirm warns when no method (or no card for CARD) is set; otherwise the dialog
                // confirms the chosen amount and the recharge goes through onConfirm.
                if (userData.getDriver().getPaymentMethod() == null || userData.getDriver().getPaymentMethod().equalsIgnoreCase("CARD") && mCard == null) {
                    Toast.makeText(this, getString(R.string.text_no_payment_method), Toast.LENGTH_LONG).show();
                } else {
                    ConfirmRechargeDialog.showDialog(this, mAddBalanceAdapter.getValue(), userData.getDriver().getPaymentMethod(), mCard);
                }
                break;
            case R.id.tvCancel:
                onBackPressed();
                break;
            case R.id.ivBack:
                finish();
                break;
        }

    }

    @Override
    public void getMessage(TextsModel value) {
        // This screen has no place for these texts, so nothing is shown.
    }

    /**
     * Any reply other than EARNINGS is stored as CARD, on both the response and its driver. The
     * data is saved before reloadViews because reloadViews reloads userData from CommonData; an
     * unsaved change would be replaced by the old stored copy.
     */
    @Override
    public void onChangeSuccess(String method) {
        if (method.equalsIgnoreCase("EARNINGS")) {
            userData.setPaymentMethod("EARNINGS");
            userData.getDriver().setPaymentMethod("EARNINGS");
        } else {
            userData.setPaymentMethod("CARD");
            userData.getDriver().setPaymentMethod("CARD");
        }
        CommonData.saveUserData(userData);
        reloadViews();
        if (userData.getDriver().getPaymentMethod().equalsIgnoreCase("CARD")) {
            llCard.setVisibility(View.VISIBLE);
        } else {
            llCard2.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void verifyFacebook() {

    }

    @Override
    public void showAllCards(PaymentInfo paymentInfo) {
        // The recharge is charged to the first card, the one the card list marks at the start.
        if (!paymentInfo.getCards().isEmpty()) {
            mCard = paymentInfo.getCards().get(0);
            tvCardNumber.setText(paymentInfo.getCards().get(0).getDescription());
        }
    }

    /**
     * Only EARNINGS updates the text. The total pay arrives already reduced by the presenter; for
     * example, 30.0 minus a 10.0 recharge shows 20.0 through DecimalUtil.twoDecimal.
     */
    @Override
    public void success(RechargeResponse rechargeResponse) {
        if (userData.getDriver().getPaymentMethod().equalsIgnoreCase("EARNINGS")) {
            tvEarnings.setText("$" + DecimalUtil.twoDecimal(rechargeResponse.getTotalPay()) + " usd");
        }

    }


    /**
     * Called by ConfirmRechargeDialog. The amount and the payment method are passed through
     * unchanged.
     */
    @Override
    public void onConfirm(double amount, String paymentMethod) {
        mAddBalancePresenter.rechargeWorkBalance(amount, paymentMethod);
    }
}
