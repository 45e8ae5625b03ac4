/*
 * Declares what an MVP view offers its presenter: loading indicators, a connectivity check, app
 * restart, and success or error messages.
 */
package com.pelvenor.sp.ui.base;

import com.pelvenor.sp.data.network.ApiError;

/**
 * Base view of MVP
 */
public interface BaseView {
    void showLoading();

    void hideLoading();

    boolean isNetworkConnected();

    void restartApp();

    void showSuccessMessage();

    void showErrorMessage(int resId);

    void showErrorMessage(int resId, OnErrorHandleCallback callback);

    void showErrorMessage(String message);

    void showErrorMessage(ApiError error);

    void showErrorMessage(String message, OnErrorHandleCallback callback);

    /**
     * Passed with an error message so the caller can react afterwards; when it runs is up to the
     * implementing view.
     */
    interface OnErrorHandleCallback{
        void onErrorCallback();
    }


}
