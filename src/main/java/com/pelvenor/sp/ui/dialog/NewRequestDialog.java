/*
 * Shows one incoming delivery booking in a white, non-cancelable dialog built from
 * dialog_new_request, with Accept and Reject buttons. The Builder stores the two callbacks.
 * create(bookingId) fills the text views from the booking and wires the buttons, and
 * showRequestDialog builds the dialog and displays it in one step. Each button dismisses its own
 * dialog and then calls its callback through the nested CustomDialogInterface, which is a separate
 * type from the one in CustomAlertDialog.
 */
package com.pelvenor.sp.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.BookingId;
import com.pelvenor.sp.util.DecimalUtil;

public class NewRequestDialog {

public static class Builder {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mBuilder;

    private CustomDialogInterface.OnClickListener mPositiveButtonListener;
    private CustomDialogInterface.OnClickListener mNegativeButtonListener;

    private boolean isCash = false;
    private boolean isCard = false;
    private boolean isLinkToPay = false;
    private boolean isTerminal = false;


    public Builder(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only a listener is taken, so the Accept label comes from the layout; a null listener makes
     * Accept close the dialog and do nothing else.
     */
    public Builder setPositiveButton(CustomDialogInterface.OnClickListener onClickListener) {
        mPositiveButtonListener = onClickListener;
        return this;
    }

    /**
     * The Reject listener follows the same rule: if it is null, Reject only dismisses the dialog.
     */
    public Builder setNegativeButton(CustomDialogInterface.OnClickListener onClickListener) {
        mNegativeButtonListener = onClickListener;
        return this;
    }

    /**
     * Each call inflates a fresh layout and replaces mAlertDialog; the button handlers dismiss the
     * dialog of their own call. bookingId must be non-null.
     */
    public AlertDialog create(BookingId bookingId) {
        mBuilder = new AlertDialog.Builder(mContext);
        View view = mInflater.inflate(R.layout.dialog_new_request, null);
        mBuilder.setView(view);
        mAlertDialog = mBuilder.create();
        final AlertDialog alertDialog = mAlertDialog;

        TextView tvBookingNumericId = view.findViewById(R.id.tvBookingNumericId);
        TextView tvBusinessName = view.findViewById(R.id.tvBusinessName);
        TextView tvDeliveryAddress = view.findViewById(R.id.tvDeliveryAddress);
        TextView tvDistance = view.findViewById(R.id.tvDistance);
        TextView tvOrderAmount = view.findViewById(R.id.tvOrderAmount);
        TextView tvDeliveryFee = view.findViewById(R.id.tvDeliveryFee);
        TextView tvPaymentMethod = view.findViewById(R.id.tvPaymentMethod);
        Button btnReject = view.findViewById(R.id.btnReject);
        Button btnAccept = view.findViewById(R.id.btnAccept);

        // Example: a numeric id of 1042 is shown as "#1042".
        tvBookingNumericId.setText("#" + bookingId.getBookingNumericId());
        tvBusinessName.setText(bookingId.getBusinessName());
        tvDeliveryAddress.setText(bookingId.getDeliveryAddress());
        // Distance and money values all go through DecimalUtil.twoDecimal; distance gets a " km"
        // suffix and both amounts get a "$ " prefix.
        tvDistance.setText(DecimalUtil.twoDecimal(bookingId.getBilledDistance()) + " km");
        tvOrderAmount.setText("$ " + DecimalUtil.twoDecimal(bookingId.getOrderAmount()));
        tvDeliveryFee.setText("$ " + DecimalUtil.twoDecimal(bookingId.getDeliveryFee()));

        // Only "CASH" shows the cash text. CARD, LINK_TO_PAY, TERMINAL and any other value, none
        // included, show the no-collect text.
        if("CARD".equals(bookingId.getPaymentMethod()) || "LINK_TO_PAY".equals(bookingId.getPaymentMethod())) {
            tvPaymentMethod.setText(mContext.getResources().getText(R.string.txt_no_collect));
        } else if ("TERMINAL".equals(bookingId.getPaymentMethod())) {
            tvPaymentMethod.setText(mContext.getResources().getText(R.string.txt_no_collect));
        } else if ("CASH".equals(bookingId.getPaymentMethod())) {
            tvPaymentMethod.setText(mContext.getResources().getText(R.string.text_cash));
        } else {
            tvPaymentMethod.setText(mContext.getResources().getText(R.string.txt_no_collect));
        }

        // The window background is set to plain white for this layout.
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));


        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handler dismisses its dialog first and then runs the callback; if no
                // callback is set, the button only closes the dialog.
                alertDialog.dismiss();
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick();
                }
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick();
                }
            }
        });

        // Neither the back key nor an outside touch closes the dialog, so only Accept or Reject
        // does.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);

        return mAlertDialog;
    }

    /**
     * Every call creates a new dialog, and earlier ones stay open; their buttons still dismiss
     * only their own dialog.
     */
    public AlertDialog showRequestDialog(BookingId bookingId) {
        AlertDialog alertDialog = create(bookingId);
        alertDialog.show();
        return alertDialog;
    }
}

/**
 * Callback with no arguments, shared in shape by the Accept and Reject buttons of this builder.
 */
public interface CustomDialogInterface {
public interface OnClickListener {
    void onClick();
}
}

}
