/*
 * Builds the app's alert dialogs through one chained Builder: a generic dialog with title, message
 * and optional image; a bottom-anchored horizontal list of incoming delivery requests tied to the
 * map; and a wallet amount entry dialog. The setters only store values. create(),
 * createNewRequest() and createDriverWallet() each inflate their own layout, read the stored
 * fields and replace mAlertDialog, which their click handlers dismiss. The show variants build and
 * display the dialog in one call. Button callbacks use the nested CustomDialogInterface and run
 * after the dialog is dismissed, and createNewRequest also stores the HomeActivity's MapFragment,
 * which onButtonClick forwards to.
 */
package com.pelvenor.sp.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.atminput.ATMEditText;
import com.velrivel.atminput.Currency;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.BookingId;
import com.pelvenor.sp.ui.baserecycler.ActionItemListener;
import com.pelvenor.sp.ui.baserecycler.adapter.NewRequestRecyclerAdapter;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.homescreen.map.MapFragment;
import com.pelvenor.sp.util.DecimalUtil;

import java.util.List;

public class CustomAlertDialog {

public static class Builder {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mPaymentMethodMessage;
    private androidx.appcompat.app.AlertDialog.Builder mBuilder;
    private androidx.appcompat.app.AlertDialog mAlertDialog;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private boolean mCancelable;
    private CustomDialogInterface.OnClickListener mPositiveButtonListener;
    private CustomDialogInterface.OnClickListener mNegativeButtonListener;
    /**
     * Zero means no image; Android resource ids are never zero, so any id that is set makes
     * create() show ivDisplay.
     */
    private int imageDrawable;

    /**
     * Assigned only in createNewRequest, so onButtonClick needs that method to have run on this
     * builder first.
     */
    private MapFragment mapFragment;


    private long timeElapse = 0;
    /**
     * Working values of the wallet dialog's positive click: the cleaned raw text and the amount
     * that is then saved to CommonData.
     */
    private String stringValue;
    private double wallet;
    private boolean isCash = false;
    private boolean isCard = false;

    public Builder(Context context) {
        mContext = context;
        // Dialogs from create() can therefore be closed with the back key or an outside touch
        // unless setCancelable(false) is called.
        mCancelable = true;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Builder setTitle(int titleId) {
        mTitle = mContext.getText(titleId);
        return this;
    }

    public Builder setImageDrawable(Integer id) {
        imageDrawable = id;
        return this;
    }

    public Builder setTitle(CharSequence title) {
        this.mTitle = title;
        return this;
    }

    public Builder showCardView(boolean isCard) {
        this.isCard = isCard;
        return this;
    }

    public Builder setMessage(int messageId) {
        mMessage = mContext.getText(messageId);
        return this;
    }

    public Builder setMessage(CharSequence message) {
        this.mMessage = message;
        return this;
    }

    public Builder setPaymentMethodMessage(CharSequence message) {
        this.mPaymentMethodMessage = message;
        return this;
    }

    /**
     * The text decides whether create() and createDriverWallet() show the positive button at all;
     * a listener given with null text is never reached.
     */
    public Builder setPositiveButton(CharSequence positiveButtonText,
                                                       CustomDialogInterface.OnClickListener listener) {
        this.mPositiveButtonText = positiveButtonText;
        this.mPositiveButtonListener = listener;
        return this;
    }

    /**
     * In create() a null text hides the negative button; a null listener makes the button close
     * the dialog and do nothing else.
     */
    public Builder setNegativeButton(CharSequence negativeButtonText, CustomDialogInterface.OnClickListener listener) {
        this.mNegativeButtonText = negativeButtonText;
        this.mNegativeButtonListener = listener;
        return this;
    }


    public Builder setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        return this;
    }


    /**
     * Passes the id and note straight to the MapFragment stored by createNewRequest.
     */
    public void onButtonClick(int id, String note) {
        mapFragment.onButtonClick(id, note);
    }


    public androidx.appcompat.app.AlertDialog create() {
        mBuilder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        View view = mInflater.inflate(R.layout.dialog_custom_alert, null);
        mBuilder.setView(view);

        mAlertDialog = mBuilder.create();

        // checking the reference of the item of custom layout
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvPaymentMethodMessage = view.findViewById(R.id.tvMessagePaymethod);
        Button btnNegative = view.findViewById(R.id.btnNegative);
        Button btnPositive = view.findViewById(R.id.btnPositive);

        ImageView ivDisplay = view.findViewById(R.id.ivDisplay);

        // A set image is shown and also gives the positive button the gradient background; with no
        // image both keep what the layout defines.
        if (imageDrawable != 0) {
            ivDisplay.setVisibility(View.VISIBLE);
            ivDisplay.setImageResource(imageDrawable);
            btnPositive.setBackgroundResource(R.drawable.background_app_gradient);
        }

        // Only titled dialogs get a transparent window background; untitled ones keep the default
        // window background and hide tvTitle.
        if (mTitle != null) {
            tvTitle.setText(mTitle);
            mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // A null message or payment method text leaves the layout's own text in place rather than
        // clearing it.
        if (mMessage != null) {
            tvMessage.setText(mMessage);
        }

        if (mPaymentMethodMessage != null) {
            tvPaymentMethodMessage.setText(mPaymentMethodMessage);
        }

        if (mPositiveButtonText != null) {
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setText(mPositiveButtonText);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog is dismissed before the listener runs; with a null listener the
                    // button only closes the dialog.
                    mAlertDialog.dismiss();
                    if (mPositiveButtonListener != null) {
                        mPositiveButtonListener.onClick();
                    }
                }
            });
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        if (mNegativeButtonText != null) {
            btnNegative.setText(mNegativeButtonText);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAlertDialog.dismiss();
                    if (mNegativeButtonListener != null) {
                        mNegativeButtonListener.onClick();
                    }
                }
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }
        // One flag governs both the back key and outside touches.
        mAlertDialog.setCancelable(mCancelable);
        mAlertDialog.setCanceledOnTouchOutside(mCancelable);
        return mAlertDialog;

    }

    /**
     * requestList must hold at least one booking, since its first entry goes to the map before any
     * scroll, and mContext must be a HomeActivity, which the casts require.
     */
    public androidx.appcompat.app.AlertDialog createNewRequest(final List<BookingId> requestList) {
        mBuilder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        View view = mInflater.inflate(R.layout.dialog_new_request_list, null);
        mBuilder.setView(view);
        mAlertDialog = mBuilder.create();
        // A transparent, bottom-anchored window with no dimming, so the map behind the request
        // cards stays fully visible.
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
        mAlertDialog.getWindow().setDimAmount(0);

        mapFragment = ((HomeActivity) mContext).getMapFragment();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerRequest);
        final LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        ((HomeActivity) mContext).getMapFragment().updatePosition(0, requestList.get(0));
        // Each time a scroll settles, the first visible adapter position and its booking are sent
        // to the map. The map follows the card in view, and before any scroll it already shows
        // booking 0.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int leftPosition = horizontalLayoutManager.findFirstVisibleItemPosition();
                    ((HomeActivity) mContext).getMapFragment()
                            .updatePosition(leftPosition, requestList.get(leftPosition));
                }
            }
        });
        // The adapter receives this Builder, through which onButtonClick is reachable, and the
        // dialog itself; its retry callback does nothing here.
        NewRequestRecyclerAdapter adapter = new NewRequestRecyclerAdapter(Builder.this,
                mAlertDialog, new ActionItemListener() {
            @Override
            public void onRetry() {

            }
        });
        adapter.updateDataList(requestList);
        recyclerView.setAdapter(adapter);
        // The request list closes only when something calls dismiss, not on the back key or an
        // outside touch.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        return mAlertDialog;
    }

    public androidx.appcompat.app.AlertDialog createDriverWallet() {
        mBuilder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        View view = mInflater.inflate(R.layout.dialog_driver_wallet, null);
        mBuilder.setView(view);
        mAlertDialog = mBuilder.create();
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // checking the reference of the item of custom layout
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        Button btnPositive = view.findViewById(R.id.btnPositive);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        final ATMEditText etWallet = view.findViewById(R.id.etWallet);
        etWallet.Currency = Currency.NONE;

        if (mMessage != null) {
            tvMessage.setText(mMessage);
        }

        if (mTitle != null) {
            tvTitle.setText(mTitle);
        }

        // Shows the stored wallet as the current amount label, then " $ ", then
        // DecimalUtil.twoDecimal of CommonData.getWallet().
        tvWallet.setText(mContext.getText(R.string.txt_current_amount) + " $ "
                + DecimalUtil.twoDecimal(CommonData.getWallet()));

        // The back key does not close the wallet dialog.
        mAlertDialog.setCancelable(false);

        if (mPositiveButtonText != null) {
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setText(mPositiveButtonText);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAlertDialog.dismiss();
                    // An empty field saves 0. Otherwise the ATM input's getCleanDoubleValue is
                    // used, and the raw text is parsed only if that call throws.
                    if (etWallet.length() > 0) {


                        try {
                            wallet = etWallet.getCleanDoubleValue();
                        } catch (Exception e) {
                            // Fall back to parsing the raw text as an amount in cents
                            stringValue = etWallet.getText().toString().trim();
                            // Example: "1,234.56" loses its comma ("1234.56"), then its dot
                            // ("123456"), then every other non-digit, and parses to 123456, which
                            // divided by 100 gives 1234.56.
                            stringValue = stringValue.replace(",", "");
                            stringValue = stringValue.replace(".", "").trim();
                            stringValue = stringValue.replaceAll("[^0-9]", "");
                            wallet = Double.parseDouble(stringValue);
                            wallet = wallet / 100;
                        }
                    } else {
                        wallet = 0;
                    }
                    // The amount is saved before the listener runs, so the callback always comes
                    // after the save.
                    CommonData.saveWallet(wallet);
                    if (mPositiveButtonListener != null) {
                        mPositiveButtonListener.onClick();
                    }


                }
            });
        } else {
            btnPositive.setVisibility(View.GONE);
        }
        // Focus goes to the amount field so typing can start at once.
        etWallet.requestFocus();
        return mAlertDialog;

    }

    /**
     * Builds with create() and displays the result.
     */
    public androidx.appcompat.app.AlertDialog show() {
        final androidx.appcompat.app.AlertDialog alertDialog = create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Builds with createDriverWallet() and displays it, so the positive button appears only if
     * positive text was set.
     */
    public androidx.appcompat.app.AlertDialog showEditWallet() {
        final androidx.appcompat.app.AlertDialog alertDialog = createDriverWallet();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Builds with createNewRequest(requestList) and displays it, so the list must not be empty
     * here either.
     */
    public androidx.appcompat.app.AlertDialog showRequestDialog(List<BookingId> requestList) {
        final androidx.appcompat.app.AlertDialog alertDialog = createNewRequest(requestList);
        alertDialog.show();
        return alertDialog;
    }

}

/**
 * Callback with no arguments for the buttons; the builder calls it only after dismissing the
 * dialog.
 */
public interface CustomDialogInterface {
public interface OnClickListener {
    public void onClick();
}
}

}
