/*
 * Builds a confirmation dialog from the dialog_confirm_phase layout, with a phase text, a Cancel
 * button and a Continue button. The nested Builder collects the text, a spannable list and the
 * Continue callback through chained setters. create() inflates the layout, wires both buttons and
 * returns the dialog, and show() does the same and then displays it. Continue dismisses the dialog
 * before running the callback, which is declared by the nested ConfirmPhaseDialogInterface.
 */
package com.pelvenor.sp.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.util.EditTextUtil;

import java.util.ArrayList;
import java.util.List;

public class ConfirmPhaseDialog {

public static class Builder {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private androidx.appcompat.app.AlertDialog.Builder mBuilder;
    private androidx.appcompat.app.AlertDialog mAlertDialog;
    private CharSequence mPhaseText;
    private boolean mCancelable;
    private ConfirmPhaseDialogInterface.OnClickListener mPositiveButtonListener;
    /**
     * Starts as an empty list, so create() always hands a non-null list to
     * EditTextUtil.setSpannableTextBold unless setSpannableText is given null; setSpannableText
     * stores the caller's list reference itself.
     */
    private List mSpannableText = new ArrayList();

    public Builder(Context context) {
        mContext = context;
        mCancelable = true;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The text is read from the string resource when this is called, through the builder's
     * context.
     */
    public Builder setPhaseText(int messageId) {
        mPhaseText = mContext.getText(messageId);
        return this;
    }

    public Builder setSpannableText(List spannableText) {
        this.mSpannableText = spannableText;
        return this;
    }

    public Builder setPositiveListener(CharSequence positiveButtonText,
                                                          ConfirmPhaseDialogInterface.OnClickListener listener) {
        this.mPositiveButtonListener = listener;
        return this;
    }

    public androidx.appcompat.app.AlertDialog create() {
        mBuilder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        View view = mInflater.inflate(R.layout.dialog_confirm_phase, null);
        mBuilder.setView(view);

        mAlertDialog = mBuilder.create();

        // checking the reference of the item of custom layout
        TextView tvPhaseStep = view.findViewById(R.id.tvPhaseStep);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnContinue = view.findViewById(R.id.btnContinue);


        // Without phase text the TextView keeps what the layout gives it. With it, the text is
        // turned into a plain String, so any styling in the resource is dropped, and the result of
        // setSpannableTextBold with mSpannableText is shown instead.
        if (mPhaseText != null) {
            String fullText = mPhaseText.toString();
            tvPhaseStep.setText(EditTextUtil.setSpannableTextBold(fullText, mSpannableText));
        }

        // Continue gets a click handler only when a callback was set; otherwise tapping it leaves
        // the dialog open.
        if (mPositiveButtonListener != null) {
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog is dismissed before the callback runs, so it is already closing
                    // even if the callback throws.
                    mAlertDialog.dismiss();
                    if (mPositiveButtonListener != null) {
                        mPositiveButtonListener.onClick();
                    }
                }
            });
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
            }
        });
        // Neither the back key nor an outside touch closes this dialog; only the buttons do.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        return mAlertDialog;

    }


    /**
     * Each call builds a new dialog through create(), so two calls show two separate dialogs.
     */
    public androidx.appcompat.app.AlertDialog show() {
        final androidx.appcompat.app.AlertDialog alertDialog = create();
        alertDialog.show();
        return alertDialog;
    }

}

public interface ConfirmPhaseDialogInterface {
public interface OnClickListener {
    public void onClick();
}
}

}
