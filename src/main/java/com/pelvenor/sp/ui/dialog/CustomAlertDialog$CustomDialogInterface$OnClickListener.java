package com.pelvenor.sp.ui.dialog;

/**
 * Callback for the positive and negative buttons. It takes no arguments.
 */
public interface CustomAlertDialog$CustomDialogInterface$OnClickListener {
    public void onClick();
}
