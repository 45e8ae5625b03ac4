/*
 * View contract for the query screen; it adds only a way to show the server's success message to
 * the base view operations.
 */
package com.pelvenor.sp.ui.homescreen.emailus;

import com.pelvenor.sp.ui.base.BaseView;

public interface EmailUsView extends BaseView {
    void showSuccessMessage(String message);
}
