/*
 * Shows a dialog with four cancellation-reason buttons and one transparent close button. A reason
 * click casts the stored context to CancellationListener, passes it a fixed reason code and then
 * dismisses the dialog. The close button dismisses the dialog without a callback. Both fields are
 * static, so each showDialog call overwrites the dialog and context of the one before.
 */
package com.pelvenor.sp.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvenor.sp.R;

public abstract class NotDeliveredAlertDialog {

    /**
     * The dialog shown by the latest showDialog call. Both click handlers dismiss it and set it to
     * null, so a second click after dismissal does nothing.
     */
    private static AlertDialog mAlertDialog;
    /**
     * Context from the latest showDialog call. Reason clicks cast it to CancellationListener, so
     * the caller must implement that interface or the cast throws ClassCastException.
     */
    private static Context mContext;


    public interface CancellationListener {

        /**
         * Receives one of the four fixed reason codes that the click handler sends.
         */
        void onNotDeliveredOkClicked(String serviceCanceledReason);

    }
    public static void showDialog(Context context) {
        mContext = context;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = null;
        if (inflater != null) {
            customView = inflater.inflate(R.layout.dialog_custom_not_delivered, null);
        }
        TextView tvTitle = customView.findViewById(R.id.tvTitle);
        Button btnPickupFar = customView.findViewById(R.id.btnPickupFar);
        Button btnNoMoney = customView.findViewById(R.id.btnNoMoney);
        Button btnCustomerRequest = customView.findViewById(R.id.btnCustomerRequest);
        Button btnCannotContact = customView.findViewById(R.id.btnCannotContact);
        Button btnTransparent = customView.findViewById(R.id.btnTransparent);

        tvTitle.setText(mContext.getString(R.string.cancel_service));

        // set listeners for buttons
        View.OnClickListener btnReasonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null once the dialog has been dismissed, so a second tap on a closing dialog
                // sends no further callback.
                if(mAlertDialog != null){
                    // Each of the four button ids maps to its own fixed code string. The dialog is
                    // dismissed after the switch, whichever button was tapped.
                    switch (v.getId()){
                        case R.id.btnPickupFar:
                            ((CancellationListener) mContext).onNotDeliveredOkClicked("LOCATION_NOT_FOUND");
                            break;

                        case R.id.btnNoMoney:
                            ((CancellationListener) mContext).onNotDeliveredOkClicked("PICKUP_NOT_RECEIVED");

                            break;

                        case R.id.btnCustomerRequest:
                            ((CancellationListener) mContext).onNotDeliveredOkClicked("NOT_ANSWER");
                            break;

                        case R.id.btnCannotContact:
                            ((CancellationListener) mContext).onNotDeliveredOkClicked("WRONG_LOCATION");

                            break;
                    }
                    // Dismisses only after the listener has run, then clears the reference so
                    // later clicks are ignored.
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }

            }
        };
        btnPickupFar.setOnClickListener(btnReasonClickListener);
        btnNoMoney.setOnClickListener(btnReasonClickListener);
        btnCustomerRequest.setOnClickListener(btnReasonClickListener);
        btnCannotContact.setOnClickListener(btnReasonClickListener);

        // Closes the dialog without telling the listener, so no reason is reported.
        btnTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;

                }
            }
        });

        alertDialogBuilder.setView(customView);
        mAlertDialog = alertDialogBuilder.create();
        // A transparent window background leaves only the inflated layout visible, with no default
        // dialog frame color.
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAlertDialog.show();

    }

}
