/*
 * Fragment counterpart of BaseActivity's shared view behaviour: error and success dialogs, the
 * loading dialog, the network check and the app restart. Each of these goes through getMContext,
 * which returns the context given to onAttach, or the application context if no attach has
 * happened yet.
 */
package com.pelvenor.sp.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelvenor.sp.MyApplication;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.dialog.ProgressDialog;
import com.pelvenor.sp.ui.splash.SplashActivity;
import com.pelvenor.sp.util.CommonUtil;

public class BaseFragment extends Fragment implements BaseView {
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds nothing to the default, which creates no view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Same restart as BaseActivity: SplashActivity becomes the only activity of a fresh task.
     */
    @Override
    public void restartApp() {
        Intent intent = new Intent(getMContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getMContext().startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for getMContext and never cleared in this class.
        mContext = context;
    }

    @Override
    public void showErrorMessage(int resId) {
        showErrorMessage(getString(resId), null);
    }

    @Override
    public void showErrorMessage(int resId, OnErrorHandleCallback mOnErrorHandleCallback) {
        showErrorMessage(getString(resId), mOnErrorHandleCallback);
    }

    @Override
    public void showErrorMessage(String message) {
        showErrorMessage(message, null);
    }

    @Override
    public void showErrorMessage(String message, OnErrorHandleCallback mOnErrorHandleCallback) {
        new AlertDialog.Builder(getMContext()).setMessage(message).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // The callback runs only when OK is pressed and a callback was given.
            if (mOnErrorHandleCallback != null) {
                mOnErrorHandleCallback.onErrorCallback();
            }
        }).show();
    }

    @Override
    public void showErrorMessage(ApiError apiError) {
        // Every status code, 401 included, only shows the message here; there is no restart.
        showErrorMessage(apiError.getMessage(), null);
    }

    @Override
    public void showSuccessMessage() {
        new AlertDialog.Builder(getMContext()).setMessage(R.string.text_success).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public boolean isNetworkConnected() {
        return CommonUtil.isNetworkAvailable(getMContext());
    }

    @Override
    public void showLoading() {
        ProgressDialog.showProgressDialog(getMContext());
    }

    @Override
    public void hideLoading() {
        ProgressDialog.dismissProgressDialog();
    }

    /**
     * Falls back to the application context and caches it when onAttach hasn't run; a later
     * onAttach replaces it.
     */
    public Context getMContext() {
        if (mContext == null) {
            mContext = MyApplication.getAppContext();
        }
        return mContext;
    }
}
