/*
 * Shows a modal cancellation popup with four reason buttons and a see-through dismiss button, then
 * reports the chosen reason back to the context that opened it. showDialog inflates the custom
 * layout, wires one shared listener onto the reason buttons, and keeps the dialog and context in
 * static fields that the listeners read later. A reason tap casts the stored context to
 * CancellationListener, passes a fixed reason code, then dismisses and clears the dialog, while
 * the transparent button only dismisses.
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

public abstract class CancellationAlertDialog {

    //Create an instance of the AlertDialog for cancellation popup
    private static AlertDialog mAlertDialog;
    /**
     * Overwritten by every showDialog call; the click listeners cast this stored value, so the
     * context passed in must implement CancellationListener or a reason tap throws
     * ClassCastException.
     */
    private static Context mContext;

    public static void showDialog(Context context) {
        mContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        if (inflater != null) {
            //Inflate the parent layout
            view = inflater.inflate(R.layout.dialog_custom_cancel, null);
        }

        //getting reference to the item of custom layout
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        Button btnPickupFar = view.findViewById(R.id.btnPickupFar);
        Button btnNoMoney = view.findViewById(R.id.btnNoMoney);
        Button btnCustomerRequest = view.findViewById(R.id.btnCustomerRequest);
        Button btnCannotContact = view.findViewById(R.id.btnCannotContact);
        Button btnTransparent = view.findViewById(R.id.btnTransparent);

        tvTitle.setText(mContext.getString(R.string.cancel_service));

        // Click listener on the buttons of the dialog
        View.OnClickListener cancellationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check together with the reset below means only the first tap is acted
                // on, so a quick second tap cannot report a reason twice.
                if (mAlertDialog != null) {
                    switch (view.getId()) {
                        // Each reason button maps to a fixed code string; for example btnNoMoney
                        // sends "NO_MONEY" to onCancellationOkClicked.
                        case R.id.btnPickupFar:
                            ((CancellationListener) mContext).onCancellationOkClicked("PICKUP_VERY_FAR");
                            break;
                        case R.id.btnNoMoney:
                            ((CancellationListener) mContext).onCancellationOkClicked("NO_MONEY");
                            break;
                        case R.id.btnCustomerRequest:
                            ((CancellationListener) mContext).onCancellationOkClicked("CUSTOMER_REQUEST");
                            break;
                        case R.id.btnCannotContact:
                            ((CancellationListener) mContext).onCancellationOkClicked("CANT_CONTACT_CUSTOMER");
                            break;
                        default:
                            break;
                    }
                    // Dismissal runs after the callback, so the listener is notified while the
                    // dialog is still on screen.
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
            }
        };
        btnPickupFar.setOnClickListener(cancellationClickListener);
        btnNoMoney.setOnClickListener(cancellationClickListener);
        btnCustomerRequest.setOnClickListener(cancellationClickListener);
        btnCannotContact.setOnClickListener(cancellationClickListener);

        // Click listener for the transparent button to dismiss the dialog
        btnTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
            }
        });
        builder.setView(view);
        mAlertDialog = builder.create();
        // Clearing the window background leaves only the custom layout's own drawing visible; it
        // must follow create, which builds the dialog whose window is changed here.
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAlertDialog.show();
    }

    public interface CancellationListener {
        void onCancellationOkClicked(String reason);
    }

}
