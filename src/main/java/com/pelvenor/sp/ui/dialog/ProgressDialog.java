/*
 * Keeps a single shared loading dialog in static fields. showProgressDialog builds and shows a new
 * dialog only when none is showing, and otherwise just updates the title text.
 * dismissProgressDialog closes the dialog and clears all three fields, so the next show builds it
 * fresh.
 */
package com.pelvenor.sp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.customview.ProgressWheel;

public abstract class ProgressDialog {
    private static Dialog progressDialog;
    private static TextView tvProgress, innerProgress;

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, context.getString(R.string.text_loading));
    }

    public static void showProgressDialog(Context context, String title) {
        try {
            // A dialog that exists but is no longer showing is replaced by a new one rather than
            // reused.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.setContentView(R.layout.dialog_progress);
                tvProgress = progressDialog.findViewById(R.id.tvProgress);
                innerProgress = progressDialog.findViewById(R.id.progress);
                tvProgress.setText(title);
                innerProgress.setText("");

                ProgressWheel pw = progressDialog.findViewById(R.id.progress_wheel);
                pw.spin();

                Window window = progressDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // With FLAG_DIM_BEHIND set, the content behind the dialog is dimmed by 0.6 on a
                // scale from 0 (none) to 1 (black).
                wlp.dimAmount = 0.6f;

                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                // Back presses and outside touches cannot close it, so only dismissProgressDialog
                // can.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);

                progressDialog.show();
            } else {
                tvProgress.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when a showing dialog was closed. The fields are cleared even if dismiss
     * throws.
     */
    public static boolean dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
            tvProgress = null;
            innerProgress = null;
            return true;
        }
        return false;
    }

}
