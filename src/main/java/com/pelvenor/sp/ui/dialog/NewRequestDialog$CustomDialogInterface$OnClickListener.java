package com.pelvenor.sp.ui.dialog;

/**
 * Callback with no arguments, run after the new-request dialog has already been dismissed.
 */
public interface NewRequestDialog$CustomDialogInterface$OnClickListener {
    void onClick();
}
