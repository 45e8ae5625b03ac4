/*
 * Shows the summary of the user's active booking once it is complete and, on confirm, refreshes
 * the driver's work balance before going home. onCreate reads the stored user data, fills the text
 * views from its active booking, then builds a presenter with a Retrofit-backed interactor. The
 * accept button asks the presenter for the work balance, and the presenter calls finishScreen on
 * success, which starts HomeActivity and closes this task's activities.
 */
package com.pelvenor.sp.ui.homescreen.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.homescreen.map.model.BookingDataOrganizer;
import com.pelvenor.sp.util.CommonUtil;
import com.pelvenor.sp.util.DecimalUtil;

public class CheckoutActivity extends BaseActivity implements CheckoutView, View.OnClickListener {

    private LoginResponse userdata;
    private Button btnAccept;
    private CheckoutPresenterImpl mCheckoutPresenterImpl;
    private TextView tvBookingNumber, tvEarnings, tvCollected, tvToEarn, tvCustomer, tvCustomerMobile, tvBusinessName, tvRefund, tvOrderAmount, tvPOF;
    private LinearLayout llEarnings;
    private int type;

    public static Intent callingIntent(Context context) {
        return new Intent(context, CheckoutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_complete);
        // Precondition: stored user data with an active booking; init reads it for every field, so
        // it has to be fetched first.
        userdata = CommonData.getUserData();
        type = userdata.getActiveBooking().getBookingType();
        init();
        setToolbar(getString(R.string.order_complete));
        // applyNotificationData from BaseActivity runs only when the launching intent has no
        // isPush extra, whatever that extra's value.
        if (!getIntent().hasExtra("isPush")) {
            super.applyNotificationData();
        }
        // onAttach follows construction at once; the presenter keeps this activity as its
        // CheckoutView for the loading, error and finish callbacks.
        mCheckoutPresenterImpl = new CheckoutPresenterImpl(this, new CheckoutInteractorImpl(RestClient.getRetrofitBuilder()));
        mCheckoutPresenterImpl.onAttach();
    }

    private void init() {
        btnAccept = findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(this);
        tvBookingNumber = findViewById(R.id.tvBookingNumber);
        tvEarnings = findViewById(R.id.tvEarnings);
        tvCollected = findViewById(R.id.tvCollected);
        tvRefund = findViewById(R.id.tvRefund);
        tvToEarn = findViewById(R.id.tvToEarn);
        llEarnings = findViewById(R.id.llEarnings);
        tvCustomer = findViewById(R.id.tvCustomer);
        tvCustomerMobile = findViewById(R.id.tvCustomerMobile);
        tvBusinessName = findViewById(R.id.tvBusinessName);
        tvOrderAmount = findViewById(R.id.tvOrderAmount);
        tvPOF = findViewById(R.id.tvPOF);
        // The refund amount is worked out by BookingDataOrganizer from the active booking rather
        // than read straight from it.
        BookingDataOrganizer dataOrganizer = new BookingDataOrganizer(userdata.getActiveBooking(), false);
        tvBookingNumber.setText("# " + userdata.getActiveBooking().getBookingNumericId());
        // Every money field uses the same pattern: "$", DecimalUtil.twoDecimal of the amount, a
        // space, then the booking's currency.
        tvEarnings.setText("$" + DecimalUtil.twoDecimal(userdata.getActiveBooking().getDriversEarning()) + " " + userdata.getActiveBooking().getCurrency());
        tvRefund.setText("$" + DecimalUtil.twoDecimal(dataOrganizer.getToRefund()) + " " + userdata.getActiveBooking().getCurrency());
        tvCollected.setText("$" + DecimalUtil.twoDecimal(userdata.getActiveBooking().getAmountToCollect()) + " " + userdata.getActiveBooking().getCurrency());
        tvToEarn.setText("$" + DecimalUtil.twoDecimal(userdata.getActiveBooking().getPriceBreakUp().getExtraPayment()) + " " + userdata.getActiveBooking().getCurrency());
        // INVISIBLE rather than GONE keeps the earnings block's space in the layout, so the views
        // below do not shift.
        if (!CommonUtil.hasToShowEarnings(userdata))
            llEarnings.setVisibility(View.INVISIBLE);
        tvCustomer.setText(userdata.getActiveBooking().getCustomerName());
        tvCustomerMobile.setText(userdata.getActiveBooking().getCustomerMobile());
        tvBusinessName.setText(userdata.getActiveBooking().getBusinessName());
        tvPOF.setText(getProofOfDelivery(userdata.getActiveBooking().getProofOfDeliveryType(), userdata.getActiveBooking().getProofOfDelivery()));
        tvOrderAmount.setText("$" + DecimalUtil.twoDecimal(userdata.getActiveBooking().getAmountToCollect()) + " " + userdata.getActiveBooking().getCurrency());

    }

    @Override
    public void finishScreen() {
        Intent intent = new Intent(this, HomeActivity.class);
        // The user data passed on is this activity's copy loaded in onCreate, sent together with
        // isPush false and an empty action.
        intent.putExtra("login_data", userdata);
        intent.putExtra("isPush", false);
        intent.putExtra("action", "");
        startActivity(intent);
        // finishAffinity closes this activity and the ones below it in the task, so back from home
        // does not return to checkout.
        finishAffinity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAccept) {
            mCheckoutPresenterImpl.getWorkBalance();
        }
    }

    private String getProofOfDelivery(String pofType, String pofCode) {
        String pof;
        // Only the CODE type shows the code, so code 4821 becomes "#4821"; any other type, null
        // included, shows the unknown text, and comparing from the literal keeps a null type from
        // throwing.
        if ("CODE".equals(pofType)) {
            pof = "#" + pofCode;
        } else {
            pof = getResources().getString(R.string.txt_proof_of_delivery_unknown);
        }
        return pof;
    }
}
