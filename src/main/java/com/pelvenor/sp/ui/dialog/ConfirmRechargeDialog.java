/*
 * Shows a popup asking the user to confirm a recharge amount, and passes the amount and payment
 * method back to the calling context on confirmation. showDialog fills the inflated layout with
 * the dollar amount and either the masked card number or the earnings label, then wires the
 * confirm and cancel buttons. The dialog and context live in static fields shared by the
 * listeners, so each call replaces the previous ones. Confirm casts the context to
 * ConfirmRechargeListener and calls onConfirm, and both buttons then dismiss and clear the dialog.
 */
package com.pelvenor.sp.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.workbalance.model.listcarddata.Cards;
import com.pelvenor.sp.util.DecimalUtil;

public abstract class ConfirmRechargeDialog {

    //Create an instance of the AlertDialog for recharge confirmation popup
    private static AlertDialog mAlertDialog;
    private static Context mContext;

    /**
     * card is read only when paymentMethod equals "CARD" ignoring case, and paymentMethod must be
     * non-null because equalsIgnoreCase is called on it.
     */
    public static void showDialog(Context context, final double rechargeValue, final String paymentMethod, Cards card) {
        mContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        if (inflater != null) {
            //Inflate the parent layout
            view = inflater.inflate(R.layout.dialog_confirm_work_balance, null);
        }

        //getting reference to the item of custom layout
        TextView valueTv = view.findViewById(R.id.tvValue);
        ImageView imageType = view.findViewById(R.id.ivCardType);
        TextView textNumber = view.findViewById(R.id.tvCardNumber);
        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        // The amount is shown as "$" followed by whatever DecimalUtil.twoDecimal returns for
        // rechargeValue.
        valueTv.setText("$" + DecimalUtil.twoDecimal(rechargeValue));

        if (paymentMethod.equalsIgnoreCase("CARD")) {
            imageType.setVisibility(View.VISIBLE);
            // Only the last four digits come from the card, shown after a mask; a getLast4 of
            // "4242" displays "**** 4242".
            textNumber.setText("**** "+card.getLast4());

        } else {
            imageType.setVisibility(View.GONE);
            textNumber.setText(mContext.getResources().getText(R.string.text_my_earnings));
            // Clears any drawables set on the number text so the earnings label shows without a
            // card icon.
            textNumber.setCompoundDrawables(null, null, null, null);
        }

        // Click listener on the buttons of the dialog
        View.OnClickListener confirmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAlertDialog != null) {
                    switch (view.getId()) {
                        case R.id.btnConfirm:
                            ((ConfirmRechargeListener) mContext).onConfirm(rechargeValue, paymentMethod);
                            break;
                        case R.id.btnCancel:
                            break;
                        default:
                            break;
                    }
                    // Nulling after dismissal stops a repeated tap from calling onConfirm a second
                    // time.
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
            }
        };
        btnConfirm.setOnClickListener(confirmClickListener);
        btnCancel.setOnClickListener(new View.OnClickListener() {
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
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAlertDialog.show();
    }

    public interface ConfirmRechargeListener {
        void onConfirm(double amount, String paymentMethod);
    }

}
