/*
 * Shows a read-only summary of the user's active booking, taken from the user data cached in
 * CommonData when the screen is created. onCreate binds the views and sets the toolbar, then
 * setData fills the views. With no active booking, setData instead shows a dialog whose Ok button
 * restarts from SplashActivity and closes the task's activities. Payment wording comes from two
 * places: getPaymentMethodDescription gives the method label, and an if chain colours part of the
 * collect text. getOrderAmount formats the amount.
 */
package com.pelvenor.sp.ui.homescreen.note;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;
import com.pelvenor.sp.ui.homescreen.map.model.BookingDataOrganizer;
import com.pelvenor.sp.ui.splash.SplashActivity;
import com.pelvenor.sp.util.DateTimeUtil;
import com.pelvenor.sp.util.DecimalUtil;
import com.pelvenor.sp.util.EditTextUtil;

public class BookingNotesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Snapshot read once in onCreate, so the screen does not refresh if the cached user data
     * changes afterwards.
     */
    private LoginResponse userdata;
    private TextView tvServiceID, tvDateTime, tvCustomer, tvCustomerMobile, tvPaymentMethod, tvPaymentText,tvOrderAmount,tvBusinessName,tvDeliveryAddress,tvDeliveryReferences,
            tvPickupReferences,tvPickupAddress, tvNotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_notes);
        userdata = CommonData.getUserData();

        // init must run before setData, which writes into every view field that init looks up.
        init();
        setToolbar(getString(R.string.hash));
        setListeners();
        setData();
    }

    private void init(){
        tvServiceID = findViewById(R.id.tvServiceID);
        tvDateTime = findViewById(R.id.tvDateTime);
        tvCustomer = findViewById(R.id.tvCustomer);
        tvCustomerMobile = findViewById(R.id.tvCustomerMobile);
        tvBusinessName = findViewById(R.id.tvBusinessName);
        tvPaymentMethod = findViewById(R.id.tvPaymentMethod);
        tvPaymentText = findViewById(R.id.tvPaymentText);
        tvOrderAmount = findViewById(R.id.tvOrderAmount);
        tvDeliveryAddress = findViewById(R.id.tvDeliveryAddress);
        tvDeliveryReferences = findViewById(R.id.tvDeliveryReferences);
        tvPickupAddress = findViewById(R.id.tvPickupAddress);
        tvPickupReferences = findViewById(R.id.tvPickupReferences);
        tvNotes = findViewById(R.id.tvNotes);
    }

    private void setData(){
        // With no active booking nothing can be shown, so the views keep their layout text behind
        // the dialog and the only way on is its Ok button.
        if (userdata.getActiveBooking()== null){

            new CustomAlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_booking_finished))
                    .setMessage(getString(R.string.message_booking_finished))
                    .setPositiveButton("Ok", new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                            startActivity(intent);
                            // finishAffinity closes this activity and those below it in the same
                            // task, so Back cannot return here once SplashActivity is started.
                            finishAffinity();
                        }
                    })
                    .show();
        }else{
            // The organizer wraps the active booking and supplies the numeric id, the date and the
            // payment-collect text resource used below.
            BookingDataOrganizer bookingData = new BookingDataOrganizer(userdata.getActiveBooking(),false);
            tvServiceID.setText("#"+bookingData.getBookingNumericId());
            // The stored booking date goes through DateTimeUtil before display instead of being
            // shown raw.
            tvDateTime.setText(DateTimeUtil.getLocalDateFromUTCbookings(bookingData.getBookingDate()));
            tvCustomer.setText(userdata.getActiveBooking().getCustomerName());
            tvCustomerMobile.setText(userdata.getActiveBooking().getCustomerMobile());
            tvBusinessName.setText(userdata.getActiveBooking().getBusinessName());
            tvPaymentMethod.setText(getPaymentMethodDescription(userdata.getActiveBooking().getPaymentMethod()));
            // getPaymentCollect yields a string resource id, since getString takes it below; this
            // plain text is replaced by the coloured version at the end of the branch.
            tvPaymentText.setText(bookingData.getPaymentCollect());
            tvPaymentText.setText(bookingData.getPaymentCollect());
            // Amount and currency come straight from the booking; see getOrderAmount for the
            // format.
            tvOrderAmount.setText(getOrderAmount(userdata.getActiveBooking().getAmountToCollect(),userdata.getActiveBooking().getCurrency()));
            tvDeliveryAddress.setText(userdata.getActiveBooking().getDeliveryAddress());
            tvDeliveryReferences.setText(userdata.getActiveBooking().getDeliveryReferences());
            tvPickupAddress.setText(userdata.getActiveBooking().getPickupAddress());
            tvPickupReferences.setText(userdata.getActiveBooking().getPickupReferences());
            tvNotes.setText(userdata.getActiveBooking().getBookingNotes());

            // Like getPaymentMethodDescription, this chain takes a null payment method. Any method
            // other than CASH, TERMINAL or LINK_TO_PAY, null included, is shown with the card
            // wording.
            if ("CASH".equals(userdata.getActiveBooking().getPaymentMethod())){
                // The collect sentence, the method word and colorPrimary go to
                // EditTextUtil.setSpannableTextColor, and its result replaces the plain text set
                // earlier.
                tvPaymentText.setText(EditTextUtil.setSpannableTextColor(getString(bookingData.getPaymentCollect()),getString(R.string.txt_cash),getResources().getColor(R.color.colorPrimary)));
            }else if ("TERMINAL".equals(userdata.getActiveBooking().getPaymentMethod())){
                tvPaymentText.setText(EditTextUtil.setSpannableTextColor(getString(bookingData.getPaymentCollect()),getString(R.string.txt_terminal),getResources().getColor(R.color.colorPrimary)));
            }else if ("LINK_TO_PAY".equals(userdata.getActiveBooking().getPaymentMethod())){
                tvPaymentText.setText(EditTextUtil.setSpannableTextColor(getString(bookingData.getPaymentCollect()),getString(R.string.txt_l2p),getResources().getColor(R.color.colorPrimary)));
            }else{
                tvPaymentText.setText(EditTextUtil.setSpannableTextColor(getString(bookingData.getPaymentCollect()),getString(R.string.txt_card),getResources().getColor(R.color.colorPrimary)));
            }

        }
    }


    private void setListeners(){

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Maps the method code to a label. CARD, BILLING_CARD and BILLING_TRANSFER all give the card
     * text, and CASH and TERMINAL get their own texts. Null or any other code, LINK_TO_PAY
     * included, gives the unknown text. The null check comes first because switching on a null
     * String throws a NullPointerException.
     */
    private String getPaymentMethodDescription(String method){
        if (method == null){
            return getResources().getString(R.string.txt_payment_unknown);
        }
        switch(method) {
            case "CARD":
                return getResources().getString(R.string.txt_card);
            case "BILLING_CARD":
                return getResources().getString(R.string.txt_card);
            case "BILLING_TRANSFER":
                return getResources().getString(R.string.txt_card);
            case "CASH":
                return getResources().getString(R.string.txt_payment_cash);
            case "TERMINAL":
                return getResources().getString(R.string.txt_payment_terminal);
            default:
                return getResources().getString(R.string.txt_payment_unknown);
        }
    }

    /**
     * Builds the amount label from a dollar sign, the amount after DecimalUtil.twoDecimal, a space
     * and the currency code. A null currency prints as the word null through string concatenation.
     */
    private String getOrderAmount(double orderAmount,String currency){

        return "$"+ DecimalUtil.twoDecimal(orderAmount)+" "+currency;

    }
}
