/*
 * Base class for the app's activities: shared error, success and loading dialogs, plus the
 * push-notification dialogs. Notifications arrive in two ways. While the activity is resumed, a
 * local broadcast named notification_received hands its extras to showNotificationDialog. On each
 * resume the notification presenter is also asked for stored data, which comes back through
 * showNotificationData as a bundle of strings. showNotificationDialog clears that stored data,
 * then picks a dialog or action by notificationType, with HomeActivity-only steps for new bookings
 * and map reloads.
 */
package com.pelvenor.sp.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.BookingId;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.model.PickupCoordinates;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.baseNotification.BaseNotificationInteractorImpl;
import com.pelvenor.sp.ui.base.baseNotification.BaseNotificationPresenter;
import com.pelvenor.sp.ui.base.baseNotification.BaseNotificationPresenterImpl;
import com.pelvenor.sp.ui.base.baseNotification.BaseNotificationView;
import com.pelvenor.sp.ui.customview.MaterialEditText;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;
import com.pelvenor.sp.ui.dialog.NewRequestDialog;
import com.pelvenor.sp.ui.dialog.ProgressDialog;
import com.pelvenor.sp.ui.earnings.EarningsActivity2;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.splash.SplashActivity;
import com.pelvenor.sp.util.CommonUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements BaseView, BaseNotificationView {
    private BroadcastReceiver notificationReceiver;
    /**
     * Holds the latest cancel, reassign or rejection dialog; onDestroy dismisses it if it is still
     * showing.
     */
    private AlertDialog mNotificationDialog;
    /**
     * Kept so that a new booking request replaces the previous request dialog instead of stacking
     * on top of it.
     */
    private AlertDialog mRequestDialog;
    private BaseNotificationPresenter baseNotificationPresenter;
    private boolean isPush=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initPresenter();
        // Created once here but registered only between onResume and onPause.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showNotificationDialog(intent.getExtras());
            }
        };
    }

    private void initPresenter() {
        baseNotificationPresenter = new BaseNotificationPresenterImpl(this, new BaseNotificationInteractorImpl());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context so that its inflation interceptors apply to this activity's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("notification_received"));
        // Runs after registration, so both the stored data fetched here and live broadcasts reach
        // showNotificationDialog.
        applyNotificationData();
    }

    protected void applyNotificationData() {
        // SplashActivity skips the stored-notification fetch.
        if (!(this instanceof SplashActivity)) {
            baseNotificationPresenter.getNotificationData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in onResume; broadcasts sent while the activity is paused are
        // not delivered to it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    @Override
    public void showErrorMessage(int resId) {
        // Every string and resource overload ends in the two-argument version below.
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
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            new CustomAlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.text_ok), () -> {
                        if (mOnErrorHandleCallback != null) {
                            mOnErrorHandleCallback.onErrorCallback();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void showSuccessMessage() {
        new CustomAlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.text_success))
                .setPositiveButton(getString(R.string.text_ok), () -> {
                })
                .show();
    }

    @Override
    public void restartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every activity in the task, so SplashActivity
        // starts alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void showErrorMessage(ApiError apiError) {
        // A 401 shows the message as a toast and restarts from the splash screen; every other
        // status code gets the plain error dialog.
        if (apiError.getStatusCode() == 401) {
            CommonUtil.showToast(this, apiError.getMessage());
            restartApp();
        } else {
            showErrorMessage(apiError.getMessage(), null);
        }
    }

    @Override
    public boolean isNetworkConnected() {
        return CommonUtil.isNetworkAvailable(BaseActivity.this);
    }

    @Override
    public void showLoading() {
        ProgressDialog.showProgressDialog(this);
    }

    @Override
    public void hideLoading() {
        ProgressDialog.dismissProgressDialog();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, and the keyboard check runs only if an EditText had focus
        // at that point.
        View v = getCurrentFocus();
        boolean ret = false;
        try {
            ret = super.dispatchTouchEvent(ev);
            if (v != null && v instanceof EditText) {
                View view = getCurrentFocus();
                int srcCords[] = new int[2];
                view.getLocationOnScreen(srcCords);
                // Converts screen coordinates into the view's parent coordinates. With left 20, an
                // on-screen x of 120 and a tap at raw x 100, x is 100 + 20 - 120 = 0; that is left
                // of 20, so the keyboard is hidden.
                float x = ev.getRawX() + view.getLeft() - srcCords[0];
                float y = ev.getRawY() + view.getTop() - srcCords[1];
                // Only a finger lift outside the focused view's bounds hides the keyboard.
                if (ev.getAction() == MotionEvent.ACTION_UP && (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y > view.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                            .getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during dispatch or the keyboard check reports the event as not
            // handled.
            ret = false;
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        // A notification dialog that is still showing is dismissed before the activity is torn
        // down.
        dismissNotificationDialog();
        super.onDestroy();
    }


    public void dismissNotificationDialog() {
        if ((mNotificationDialog != null) && mNotificationDialog.isShowing()) {
            mNotificationDialog.dismiss();
        }
    }

    /**
     * Requires a non-null bundle. Stored notification data is cleared first, and a bundle without
     * a notificationType, like types not listed below, is ignored.
     */
    public void showNotificationDialog(Bundle bundle) {
        baseNotificationPresenter.clearNotificationData();
        if (bundle.get("notificationType") == null) return;
        BookingId booking = null;
        switch (bundle.get("notificationType").toString()) {
            case "NEW_BOOKING":
            case "NEW_BOOKING_REQUEST":
                try {
                    if (bundle.containsKey("info")) {
                        // The info extra is a JSON string whose pushData field is itself a JSON
                        // string for Gson; a non-null deliveryFee in info overrides the value
                        // parsed from pushData.
                        JSONObject jsonObject = new JSONObject(bundle.getString("info"));
                        booking = (new Gson()).fromJson(jsonObject.getString("pushData"), BookingId.class);
                        if (!jsonObject.isNull("deliveryFee")) {
                            booking.setDeliveryFee(Double.parseDouble(jsonObject.getString("deliveryFee")));
                        }
                    } else {
                        // Without info, the booking is built from flat string extras; the numeric
                        // ones must be present and must parse as doubles, because only
                        // JSONException is caught.
                        booking = new BookingId();
                        booking.setId(bundle.getString("_id"));
                        booking.setBilledDistance(Double.parseDouble(bundle.getString("billedDistance")));
                        booking.setDriverEarning(Double.parseDouble(bundle.getString("driverEarning")));
                        booking.setDeliveryFee(Double.parseDouble(bundle.getString("deliveryFee")));
                        booking.setPickupCoordinates(new Gson().fromJson(bundle.getString("pickupCoordinates"), PickupCoordinates.class));
                        booking.setDeliveryCoordinates(new Gson().fromJson(bundle.getString("deliveryCoordinates"), PickupCoordinates.class));
                        // A numeric deliveryFee extra overrides; the string one parsed above stays.
                        booking.setDeliveryFee(bundle.getDouble("deliveryFee", booking.getDeliveryFee()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only HomeActivity can answer requests; on other screens the parsed booking is
                // dropped.
                if (this instanceof HomeActivity) {
                    setToolbar("");
                    ArrayList<BookingId> newBookingRequestPendingList = new ArrayList<>();
                    newBookingRequestPendingList.add(booking);
                    final HomeActivity actToResponse = ((HomeActivity) this);
					// A non-empty action extra in the intent that launched this activity answers
					// the booking directly with that action, and no dialog is shown.
					if(getIntent().getExtras()!=null && !(getIntent().getExtras().getString("action","").equalsIgnoreCase("")) ){
                    actToResponse.onAcceptRejectBooking(booking.getId(), getIntent().getExtras().getString("action"));
					} else {
                    // No dialog is built once HomeActivity is destroyed.
                    if (!actToResponse.isDestroyed()) {
                        if (mRequestDialog != null) {
                            mRequestDialog.dismiss();
                        }
                        final BookingId finalBooking = booking;
                        mRequestDialog = (new NewRequestDialog.Builder(BaseActivity.this))
                                .setPositiveButton(new NewRequestDialog.CustomDialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        actToResponse.onAcceptRejectBooking(finalBooking.getId(), "Yes");
                                    }
                                })
                                .setNegativeButton(new NewRequestDialog.CustomDialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        actToResponse.onAcceptRejectBooking(finalBooking.getId(), "No");
                                    }
                                }).showRequestDialog(booking);
                    }
                }


                }
                break;
            case "AMOUNT_ACCEPTED":
                try {
                    JSONObject jsonObject = new JSONObject(bundle.getString("info"));

                    // The CARD branch labels the payment as card; any other method gets the cash
                    // label, and there the card view is shown only for CASH.
                    if(jsonObject.getJSONObject("pushData").getString("paymentMethod").equals("CARD")){ 
                        new CustomAlertDialog.Builder(this)
                        .setTitle(getString(R.string.title_order_requested))
                        .setImageDrawable(R.mipmap.accepted)
                        .setTitle(R.string.title_order_accepted)
                        .setMessage(bundle.getString("messageToDisplay"))
                        .setPaymentMethodMessage(getString(R.string.txt_payment_method) + " " + getString(R.string.txt_card))
                        .showCardView(jsonObject.getJSONObject("pushData").getString("paymentMethod").equals("CARD"))
                        .setPositiveButton(getString(R.string.text_ok), () -> {

                        }).show();
                    }else {
                        new CustomAlertDialog.Builder(this)
                        .setTitle(getString(R.string.title_order_requested))
                        .setImageDrawable(R.mipmap.accepted)
                        .setTitle(R.string.title_order_accepted)
                        .setMessage(bundle.getString("messageToDisplay"))
                        .setPaymentMethodMessage(getString(R.string.txt_payment_method) + " " + getString(R.string.txt_cash))
                        .showCardView(jsonObject.getJSONObject("pushData").getString("paymentMethod").equals("CASH"))
                        .setPositiveButton(getString(R.string.text_ok), () -> {

                        }).show();
                    }
					

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "ARRIVED_AT_PICKUP":
            case "WAY_TO_DELIVER":
                // Only HomeActivity reacts, by reloading its map; on other screens these types do
                // nothing.
                if (this instanceof HomeActivity) {
                    ((HomeActivity) this).reloadMap();
                }
                break;
            case "CANCEL_BOOKING":
            case "CANCELLED": {

                // The active booking is cleared before the dialog, so MyDorriBexReceiver stops
                // sending trackDriver and updateDriverLocation for it.
                LoginResponse loginResponse = CommonData.getUserData();
                loginResponse.setActiveBooking(null);
                CommonData.saveUserData(loginResponse);
                String message = bundle.getString("messageToDisplay");

                mNotificationDialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // The empty action extra keeps the new HomeActivity from answering a
                            // booking automatically at the action check above, and finishAffinity
                            // closes the activities beneath it.
                            Intent intent = new Intent(this, HomeActivity.class);
                            intent.putExtra("isPush",false);
                            intent.putExtra("action","");
                            startActivity(intent);
                            finishAffinity();
                        })
                        .show();
            }
            break;
            case "RE_ASSIGN_BOOKING":
                try {
                    // The reassign dialog is shown only when the message is non-empty; its OK
                    // button restarts at SplashActivity and closes the rest.
                    if (bundle.getString("messageToDisplay") != null && bundle.getString("messageToDisplay").length() > 0) {
                        String message = bundle.getString("messageToDisplay");
                        mNotificationDialog = new AlertDialog.Builder(this)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    startActivity(new Intent(this, SplashActivity.class));
                                    finishAffinity();
                                })
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "AMOUNT_REJECTED": {
                // Rejection only informs the user: this dialog can be cancelled, and OK does
                // nothing.
                mNotificationDialog = new AlertDialog.Builder(this)
                        .setMessage(bundle.getString("messageToDisplay"))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        })
                        .show();
            }
            break;
        }
    }

    /**
     * Both views are optional, and a missing one is skipped.
     */
    public void setToolbar(String title) {
        AppCompatTextView tvTitle = findViewById(R.id.tvTitle);
        AppCompatImageView btnBack = findViewById(R.id.btnBack);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back from EarningsActivity2 opens HomeActivity and closes the rest, instead
                    // of going back.
                    if(BaseActivity.this instanceof EarningsActivity2){
                        startActivity(new Intent(BaseActivity.this, HomeActivity.class));
                        finishAffinity();
                    }else{
                        onBackPressed();
                    }
                }
            });
        }
    }

    public void setErrorAndRequestFocus(MaterialEditText text, int resId) {
        // Moves the cursor to the end of the text before taking focus and showing the error.
        text.setSelection(text.getText().toString().length());
        text.setHovered(true);
        text.requestFocus();
        text.setError(getString(resId));
    }

    @Override
    public void showNotificationData(HashMap<String, String> notificationData) {
        if (notificationData != null) {
            // Every value becomes a string extra, so the numeric deliveryFee override in
            // showNotificationDialog falls back to the value parsed from the string.
            Bundle result = new Bundle();
            for (String key : notificationData.keySet()) {
                result.putString(key, notificationData.get(key));
            }
            showNotificationDialog(result);
        }

    }


}
