/*
 * Shows the details of one booking and lets the user phone its customer. onCreate inflates the
 * layout, and init binds every view and registers the click listener. It then reads the
 * BookingData parcel from the "booking_id" extra and a double from the "Driver" extra, and calls
 * setData. setData depends on init having run first, because it fills the views from mBooking. Two
 * helpers turn the payment-method code and the proof-of-delivery pair into display text. Of the
 * two contact icons, only the call icon has an action, which opens the dialer.
 */
package com.pelvenor.sp.ui.homescreen.services.servicedetails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.homescreen.services.model.BookingData;
import com.pelvenor.sp.util.CommonUtil;
import com.pelvenor.sp.util.DateTimeUtil;

public class BookingDetails extends BaseActivity implements View.OnClickListener {

    private TextView tvServiceID, tvCustomer, tvCustomerMobile, tvPOF, tvPaymentMethod, tvOrderAmount, tvBusinessName;
    private TextView tvDeliveryAddress, tvPickupAddress, tvDateTime, tvNotes, tvPickupReferences;
    private TextView tvDeliveryReferences;
    private AppCompatTextView tvStatus;
    private ImageView ivCall, ivMessage;
    private AppCompatImageView ivProfilePic;
    private View viewHeader;
    private BookingData mBooking;
    /**
     * Read from the "Driver" extra in init.
     */
    private Double driverPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);
        /*Init View Class..*/
        init();
        /*Set Toolbar title..*/
        setToolbar(getString(R.string.hash));

    }

    /*View Intializer..*/
    public void init() {
        tvServiceID = findViewById(R.id.tvServiceID);
        tvCustomer = findViewById(R.id.tvCustomer);
        tvCustomerMobile = findViewById(R.id.tvCustomerMobile);
        tvBusinessName = findViewById(R.id.tvBusinessName);
        tvPaymentMethod = findViewById(R.id.tvPaymentMethod);
        tvOrderAmount = findViewById(R.id.tvOrderAmount);
        tvPOF = findViewById(R.id.tvPOF);
        tvDeliveryAddress = findViewById(R.id.tvDeliveryAddress);
        tvDeliveryReferences = findViewById(R.id.tvDeliveryReferences);
        tvPickupAddress = findViewById(R.id.tvPickupAddress);
        tvPickupReferences = findViewById(R.id.tvPickupReferences);
        tvStatus = findViewById(R.id.tvStatus);
        tvDateTime = findViewById(R.id.tvDateTime);
        tvNotes = findViewById(R.id.tvNotes);
        viewHeader = findViewById(R.id.viewHeader);
        ivCall = findViewById(R.id.ivCall);
        ivMessage = findViewById(R.id.ivMessage);
        ivProfilePic = findViewById(R.id.ivProfilePic);

        viewHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.status_bar_color));

        //Set Click Listeners..
        ivCall.setOnClickListener(this);
        ivMessage.setOnClickListener(this);

        //fetch the data..
        mBooking = getIntent().getParcelableExtra("booking_id");
        // Bundle.getDouble returns 0.0 when the "Driver" key is absent.
        driverPayment = getIntent().getExtras().getDouble("Driver");

        // Set Data..
        setData();

    }

    /*Set the booking Data..*/
    public void setData() {

        // The numeric id is shown with a leading "#", so an id of 1042 reads "#1042".
        tvServiceID.setText("#" + mBooking.getBookingNumericId());
        tvCustomer.setText(mBooking.getCustomerName());
        tvCustomerMobile.setText(mBooking.getCustomerMobile());
        tvBusinessName.setText(mBooking.getBusinessName());
        tvPaymentMethod.setText(getPaymentMethodDescription(mBooking.getPaymentMethod()));
        tvPOF.setText(getProofOfDelivery(mBooking.getProofOfDeliveryType(),mBooking.getProofOfDelivery()));
        tvDeliveryAddress.setText(mBooking.getDeliveryAddress());
        tvDeliveryReferences.setText(mBooking.getDeliveryReferences());
        tvPickupAddress.setText(mBooking.getPickupAddress());
        tvPickupReferences.setText(mBooking.getPickupReferences());
        // The booking date arrives in UTC, and DateTimeUtil converts it to the device's local time
        // for display.
        tvDateTime.setText(DateTimeUtil.getLocalDateFromUTCbookings(mBooking.getBookingDate()));
        // The amount is shown with two decimals after the currency label, so 12.5 becomes
        // "<currency> 12.50". String.format uses the default locale, so the decimal separator can
        // be a comma on some devices.
        tvOrderAmount.setText(getString(R.string.txt_currency) + " " + String.format("%.2f", Double.valueOf(mBooking.getOrderAmount())));
        tvNotes.setText(mBooking.getNotes());
        // Underscores are only replaced for display, so "CANCELLED_BY_DRIVER" reads "CANCELLED BY
        // DRIVER". The raw status text still picks the background on the next line.
        tvStatus.setText(mBooking.getStatusText().replace("_", " "));
        tvStatus.setBackgroundResource(CommonUtil.getOrderStatusBgColor(mBooking.getStatusText()));

        // The picture is loaded only when a non-empty thumbnail URL exists. Otherwise ivProfilePic
        // keeps whatever the layout gives it.
        if (mBooking.getCustomerImage() != null && mBooking.getCustomerImage().getThumbnail() != null && !mBooking.getCustomerImage().getThumbnail().isEmpty())
            Glide.with(this).load(mBooking.getCustomerImage().getThumbnail()).apply(RequestOptions.circleCropTransform()).into(ivProfilePic);

        // The status is compared case-insensitively. The three finished statuses hide both contact
        // icons, and any other status shows them.
        if (mBooking.getStatusText().equalsIgnoreCase("COMPLETED") || mBooking.getStatusText().equalsIgnoreCase("CANCELLED_BY_DRIVER") || mBooking.getStatusText().equalsIgnoreCase("CANCELLED")) {
            ivCall.setVisibility(View.GONE);
            ivMessage.setVisibility(View.GONE);
        } else {
            ivCall.setVisibility(View.VISIBLE);
            ivMessage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Maps the payment code to a label. A null code and an unrecognised code both give the unknown
     * label, and CARD, BILLING_CARD and BILLING_TRANSFER all share the card label.
     */
    private String getPaymentMethodDescription(String paymentMethod) {

        if (paymentMethod == null) {
            return getResources().getString(R.string.txt_payment_unknown);
        }
        switch (paymentMethod) {
            case "CASH":
                return getResources().getString(R.string.txt_payment_cash);
            case "TERMINAL":
                return getResources().getString(R.string.txt_payment_terminal);
            case "CARD":
            case "BILLING_CARD":
            case "BILLING_TRANSFER":
                return getResources().getString(R.string.txt_payment_card);
            case "LINK_TO_PAY":
                return getResources().getString(R.string.txt_link_to_pay);
            default:
                return getResources().getString(R.string.txt_payment_unknown);
        }
    }

    /**
     * Only the type "CODE" shows the value, prefixed with "#", so type CODE with value 4821 gives
     * "#4821". Any other type, including null, gives the unknown text. The constant-first equals
     * call keeps a null type from throwing.
     */
    private String getProofOfDelivery(String proofOfDeliveryType, String proofOfDelivery) {
        String proofOfDeliveryDesc;
        if ("CODE".equals(proofOfDeliveryType)) {
            proofOfDeliveryDesc = "#"+proofOfDelivery;
        } else {
            proofOfDeliveryDesc = getResources().getString(R.string.txt_proof_of_delivery_unknown);
        }
        return proofOfDeliveryDesc;
    }

    @Override
    public void onClick(View v) {
        // Only the call icon triggers an action here.
        if (v.getId() == R.id.ivCall) makeCall();

    }

    private void makeCall() {
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call. The
        // user still has to press call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mBooking.getCustomerMobile()));
        startActivity(intent);
    }
}
