/*
 * Runs the launch screen: it applies the app theme, shows a progress bar, stores the "logevent"
 * and "action" launch extras, and creates a SplashPresenterImpl with the intent's "data" bundle.
 * The presenter drives the startup checks by calling back into this activity. The activity shows
 * the Play Services, network, rooted-device and app-update dialogs, then starts the home, OTP,
 * verification, login or tutorial screen. User choices and activity results flow back to the
 * presenter. Retry and a Play Services resolution re-run registerForFcmToken, a received token or
 * a return from the store runs checkAppVersion, and declining an optional update calls
 * checkAccessToken.
 */
package com.pelvenor.sp.ui.splash;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.onboarding.adminverification.AdminVerificationActivity;
import com.pelvenor.sp.ui.onboarding.login.LogInActivity;
import com.pelvenor.sp.ui.onboarding.otpverification.OTPVerification;
import com.pelvenor.sp.ui.tutorial.TutorialActivity;

public class SplashActivity extends BaseActivity implements SplashView {

    /**
     * Request codes that onActivityResult uses to pick which presenter step to repeat.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICE_AVAILABILITY = 1000;
    private static final int REQUEST_SHOW_PLAY_STORE = 1001;

    /**
     * These fields are static, so a value survives into later instances in the same process; a
     * launch without the extra keeps the previous value instead of resetting it.
     */
    private static String logEvent = "";
    private static String action = "";
    private ProgressBar pbProgress;
    private LinearLayoutCompat layoutProgressBar;
    private SplashPresenter mSplashPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // AppTheme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        layoutProgressBar = findViewById(R.id.llLayoutLoading);
        pbProgress = findViewById(R.id.pbProgress);
        pbProgress.setProgress(0);
        //inApp notification
        if (getIntent() != null && getIntent().hasExtra("logevent")) {
            logEvent = getIntent().getExtras().getString("logevent");
        }
        //Tracking
        if (getIntent() != null && getIntent().hasExtra("action")) {
            action = getIntent().getExtras().getString("action", "");
        }
        // getBundleExtra returns null when there is no "data" extra, so the presenter can receive
        // null.
        mSplashPresenter = new SplashPresenterImpl(this, getIntent().getBundleExtra("data"));
        mSplashPresenter.onAttach();
        mSplashPresenter.init();// call presenters Init method
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detach the view from the presenter
        mSplashPresenter.onDetach();
    }


    @Override
    public void showNetworkError() {
        // The dialog is not cancelable, so Retry is the only way out; it restarts the flow at FCM
        // token registration.
        new AlertDialog.Builder(this).setMessage(R.string.error_internet_not_connected).setCancelable(false).setPositiveButton(R.string.text_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mSplashPresenter.registerForFcmToken();
            }
        }).show();
    }

    @Override
    public void exit() {
        finish();
    }

    /**
     * Called when the device is rooted.
     */
    @Override
    public void showDeviceRootedAlert(final SplashPresenter.RootConfirmationListener rootConfirmationListener) {
        // The dialog is not cancelable; the user's choice goes back to the presenter through the
        // listener.
        new AlertDialog.Builder(this)
                .setMessage(R.string.error_device_rooted)
                .setCancelable(false)
                .setPositiveButton(R.string.text_proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rootConfirmationListener.onProceed();
                    }
                }).setNegativeButton(R.string.text_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rootConfirmationListener.onExit();
            }
        }).show();
    }

    @Override
    public void navigateToHomeScreen(LoginResponse loginResponse, boolean isPush) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("login_data", loginResponse);
        intent.putExtra("isPush", isPush);
        intent.putExtra("action", action);
        intent.putExtra("inapp", logEvent);
        startActivity(intent);
        // finishAffinity closes this activity and those below it in the task, unlike the other
        // navigation methods, which finish only this one. The stored action and logEvent go along
        // as extras.
        finishAffinity();
    }

    @Override
    public void navigateToChatScreen(Bundle data) {
    }

    @Override
    public void navigateToOTPScreen(LoginResponse loginResponse) {
        Intent intent = new Intent(this, OTPVerification.class);
        intent.putExtra("login_data", loginResponse);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigateToVerificationScreen(LoginResponse loginResponse) {
        Intent intent = new Intent(this, AdminVerificationActivity.class);
        intent.putExtra("login_data", loginResponse);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigateToLogInScreen() {
        startActivity(LogInActivity.callingIntent(this));
        finish();
    }

    @Override
    public void navigateToTutorialScreen() {
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void showAppUpdateDialog(String title, String message, boolean forceUpdate) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.text_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStoreForAppUpdate();
            }
        });
        // With forceUpdate the dialog has only the Update button and cannot be dismissed, so the
        // user cannot go on to the access-token check.
        if (!forceUpdate) {
            alertDialogBuilder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSplashPresenter.checkAccessToken();
                }
            });
        }
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    @Override
    public void showProgress(int progressValue) {
        layoutProgressBar.setVisibility(View.VISIBLE);
        pbProgress.setProgress(progressValue);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE hides the progress layout but keeps its space in the layout.
        layoutProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFcmTokenReceived() {
        // Progress steps: 25 at the Play Services check, 50 once the token arrives.
        pbProgress.setProgress(50);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSplashPresenter.checkAppVersion();
            }
        });//called on background thread always... so notifying on UI thread
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the Play Services resolution retries token registration; returning from
        // the store runs the app-version check again.
        if (requestCode == REQUEST_GOOGLE_PLAY_SERVICE_AVAILABILITY)
            mSplashPresenter.registerForFcmToken();
        else if (requestCode == REQUEST_SHOW_PLAY_STORE)
            mSplashPresenter.checkAppVersion();
    }

    @Override
    public boolean isPlayServiceAvailable() {
        pbProgress.setProgress(25);
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. A non-cancelable error dialog appears only
        // for errors the user can resolve, and its result comes back under
        // REQUEST_GOOGLE_PLAY_SERVICE_AVAILABILITY.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                Dialog errorDialog = googleApiAvailability.getErrorDialog(this, resultCode, REQUEST_GOOGLE_PLAY_SERVICE_AVAILABILITY);
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
            return false;
        }
        return true;
    }

    private void openPlayStoreForAppUpdate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.pelvenor.sp"));
        // The market-scheme link is tried first. If no activity handles it, startActivityForResult
        // throws ActivityNotFoundException and the web store page opens instead, under the same
        // request code.
        try {
            startActivityForResult(intent, REQUEST_SHOW_PLAY_STORE);
        } catch (Exception e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.sp"));
            startActivityForResult(intent, REQUEST_SHOW_PLAY_STORE);
        }
    }
}
