package com.pelvenor.sp.ui.dialog;

/**
 * Callback for the Continue button. It takes no arguments.
 */
public interface ConfirmPhaseDialog$ConfirmPhaseDialogInterface$OnClickListener {
    public void onClick();
}
