/*
 * Walks a single active booking through its stages on one screen. onCreate reads the booking from
 * CommonData, binds the views, then calls setVisibilities and setUi with the booking's status, in
 * that order. setUi fills the texts through setUserdata and stores the next status code and name;
 * the main slider sends these to BookingPresenterImpl after the user confirms. Results return
 * through updateStatus(ActiveBooking), which saves the booking and reruns the same two methods, or
 * opens CheckoutActivity when the booking is null. Cancellation, no-show, not-delivered, the fare
 * calculator round trip, calls and navigation all act on the booking held in userdata and
 * mBooking.
 */
package com.pelvenor.sp.ui.homescreen.booking;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorribex.lib.callback.DorriBexCallback;
import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.DorriBexUser;
import com.google.android.gms.maps.model.LatLng;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.model.info.Data;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.locationservice.LocationTracking;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.calculatefare.CalculateFareActivity;
import com.pelvenor.sp.ui.customview.StuButton;
import com.pelvenor.sp.ui.dialog.CancellationAlertDialog;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog.CustomDialogInterface;
import com.pelvenor.sp.ui.dialog.NotDeliveredAlertDialog;
import com.pelvenor.sp.ui.homescreen.booking.adapterImg.BookingImageAdapter;
import com.pelvenor.sp.ui.homescreen.checkout.CheckoutActivity;
import com.pelvenor.sp.ui.homescreen.product.ProductActivity;
import com.pelvenor.sp.util.DecimalUtil;
import com.pelvenor.sp.util.DorriBexUtil;

/**
 * Screen for the picker's single active booking. It redraws itself from the booking's
 * currentStatus (1-4 and 20-22 show steps; 5 and 11 go to checkout) and from the booking type in
 * bookingType. It also sends the next status when the main slider is unlocked.
 */
public class BookingActivity extends BaseActivity implements BookingView, View.OnClickListener,
        CancellationAlertDialog.CancellationListener, NotDeliveredAlertDialog.CancellationListener {

    /**
     * Created in onCreate with an interactor built on the Retrofit builder and attached at once.
     * Every status change, cancellation, no-show, not-delivered report, amount lookup and token
     * login goes through it.
     */
    private BookingPresenterImpl mBookingPresenter;
    private TextView tvBookingType, tvInstruction, tvStep3Instruction, tvStep3Label1, tvStep3Label2, tvDescriptionPickupDelivery, tvStep1Action2, tvStep1Action1, tvCustomerInstruction, tvCustomer2, tvCustomer3, tvNameCustomer, tvCustomer,
            tvAccepted, tvSstitulo, tvSssubtitulo, tvSBar, tvCodPedido, tvPreCodigo, tvDeliveryAddress, tvPrimaryPickupAddress, tvSecondaryPickupAddress,
            tvPrimaryDeliveryAddress, tvSecondaryDeliveryAddress, tvRequired, tvPaymentMethod, tvImage;
    private Button btnCollect, btnPayment, btnAmount, btnInfo, btnGuide, btnProductList, btnSteep5, btnStep2, btnSeven, btnStep4, btnStep1;
    private ImageButton btnCall, btnChat, btnContactCall, btnContactChat, btnEditAmount;
    private LinearLayout llCustomerInfo, llFirstStepMkt, llAacepted, llSecondStep, llThirdStep, llFourthStep, llFifthStep, llSixthStep, llSeventhStep, llEightStep, llPayment, llContactCard, llAmount, llMap, llSupport, llFirstStep, llCustomerHeader, llsecondCustomer, llReferenceDelivery;
    private ImageView ivMap, userImage, btnRefresh;
    private StuButton stuButton, stuButtonReversed, stuButtonNotDelivered;
    /**
     * Toggle state for the image list: true means the next tap on tvImage shows the images and
     * flips the link text to its hide label.
     */
    private Boolean seeImages = true;
    private LinearLayout llimages, llDescriptionLocation;
    private TextView  tvReferenceDelivery;

    /**
     * Read once from the active booking in onCreate and not reassigned anywhere in this class. It
     * therefore selects the branches in setUi, setVisibilities and setUserdata for the whole life
     * of the screen, even after updateStatus stores a new booking.
     */
    private int bookingType;
    private int currentStatus;
    /**
     * mBooking is the booking last passed to setUserdata; the sliders, calculator, amount buttons
     * and showEditBtn read its id and bid flags. imageReferences is the booking seen in onCreate
     * and is used only to fill the image list once.
     */
    private ActiveBooking mBooking, imageReferences;
    private LoginResponse userdata;
    /**
     * updateStatus and updateStatusTxt hold the next status code and its name. setUi writes them
     * for the current status, and the main slider reads them when the user confirms. imageUrl
     * comes from the launching intent's imgurl extra.
     */
    private String updateStatusTxt, updateStatus, imageUrl;
    private int counter = 0;
    private CardView cardView;
    /**
     * The secondary parts start empty because the split in setUserdata assigns them only when the
     * address contains a '-' or ','. With neither, the secondary keeps whatever value it held
     * before.
     */
    private String primaryDeliveryAddress, secondaryDeliveryAddress = "", primaryPickupAddress, secondaryPickupAddress = "";
    private int step = 1;
    private LocationTracking locationTracking;
    /**
     * Lets the DorriBex callbacks in onCreate pass the activity to startTracking, where a bare
     * this would refer to the callback object.
     */
    private BookingActivity activity = this;
    /**
     * Becomes false only after a DorriBex user has been connected or created, and that is what
     * enables the permission check in onResume.
     */
    private boolean firstTime = true;
    private RecyclerView rvImages; //DOCS images
    private LinearLayoutManager mLayoutManager;
    private BookingImageAdapter bookingImageAdapter; //images

    /**
     * The permission check is skipped until DorriBex tracking has started, so the first resume
     * after onCreate does not run it. showEditBtn reads mBooking, so setUserdata must have run
     * during setUi.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!firstTime) {
            DorriBexUtil.checkPermissionsDorribex(this);
        }
        showEditBtn();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        // The presenter is attached before any booking data is read, so later taps and slides can
        // call it straight away.
        mBookingPresenter = new BookingPresenterImpl(this, new BookingInteractorImpl(RestClient.getRetrofitBuilder()));
        mBookingPresenter.onAttach();
        userdata = CommonData.getUserData();

        // When no booking is active, finish() only schedules the close and the method carries on.
        // init, the image list and the listeners still run, while the status drawing below is
        // skipped by its own second check.
        if (CommonData.getUserData().getActiveBooking() != null) {
            bookingType = userdata.getActiveBooking().getBookingType();
            currentStatus = userdata.getActiveBooking().getCurrentStatus();
            imageReferences = userdata.getActiveBooking();
        } else {

            finish();
        }
        // imageUrl is null when the launching intent has no imgurl extra.
        imageUrl = getIntent().getStringExtra("imgurl");

        // init must run before initRecycleView and setListener, because both use the view fields
        // it binds.
        init();
        initRecycleView();
        setListener();

        if (CommonData.getUserData().getActiveBooking() != null) {
            // Visibility is drawn before texts. setUi then calls setUserdata, which fills
            // mBooking; onResume's showEditBtn reads mBooking afterwards. For status 11,
            // setVisibilities itself opens checkout.
            setVisibilities(userdata.getActiveBooking().getCurrentStatus());
            setUi(userdata.getActiveBooking().getCurrentStatus());
        } else {
            finish();
        }

        CommonData.getUserData();

        // applyNotificationData runs only when the launching intent carries no isPush extra.
        if(!getIntent().hasExtra("isPush")) applyNotificationData();

        // First tries to connect an existing DorriBex user and, if that fails, creates one. Both
        // success paths store the id, start tracking and clear firstTime. If creation also fails,
        // firstTime stays true and onResume never re-checks permissions.
        DorriBexUtil.connectUser(this, new DorriBexCallback() {
            @Override
            public void onSuccess(DorriBexUser dorriBexUser) {
                CommonData.saveDorriBexId(dorriBexUser.getUserId());
                DorriBexUtil.startTracking(activity);
                DorriBexUtil.setDescription(getApplicationContext());
                firstTime = false;
            }

            @Override
            public void onFailure(DorriBexError error) {
                DorriBexUtil.createUser(getApplicationContext(), new DorriBexCallback() {
                    @Override
                    public void onSuccess(DorriBexUser dorriBexUser) {
                        CommonData.saveDorriBexId(dorriBexUser.getUserId());
                        DorriBexUtil.startTracking(activity);
                        DorriBexUtil.setDescription(getApplicationContext());
                        firstTime = false;
                    }

                    @Override
                    public void onFailure(DorriBexError error) {

                    }
                });
            }
        });

    }

    /**
     * Sets up a horizontal, smooth-scrolling list of the booking's product reference images. The
     * adapter is attached only when onCreate found an active booking, so with none the list stays
     * without an adapter and shows nothing.
     */
    private void initRecycleView() {
        //DOCS images RecycleView Docs
        rvImages.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        rvImages.setLayoutManager(mLayoutManager);
        //carga los datos a RecycleView
        if (imageReferences != null) {
            bookingImageAdapter = new BookingImageAdapter(this, imageReferences.getProductReferencesImages());
            rvImages.setAdapter(bookingImageAdapter);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Pairs each requested permission with its result by index. Only denials on Android 10
        // (API 29) and later are handled. When no rationale would be shown, which after a denial
        // means the user chose not to be asked again, or when background location is denied with a
        // rationale still available, a non-cancelable dialog sends the user to the system location
        // settings. Grants and any other denial do nothing.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permission); //Soolicitud de permisos
                    if (!showRationale) {
                        new CustomAlertDialog.Builder(BookingActivity.this)
                                .setMessage(R.string.msg_allow_location_settings_force_gps) //De forma permanentente.
                                .setTitle(R.string.heading_permission_required)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.text_ok), new CustomDialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                })
                                .show();
                    } else if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        new CustomAlertDialog.Builder(BookingActivity.this)
                                .setMessage(R.string.msg_allow_location_settings_force_gps) //De forma permanentente.
                                .setTitle(R.string.heading_permission_required)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.text_ok), new CustomDialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                })
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Fills the texts for the given status, arms the sliders and stores the code the main slider
     * sends next. Traced: status 1 sends 2 ARRIVED_AT_PICKUP, 2 sends 3 WAY_TO_DELIVER, 3 sends 4
     * ARRIVED_AT_DELIVERY, 4 sends 5 COMPLETED, and 20, 21 and 22 send 3 WAY_TO_DELIVER. Statuses
     * 5 and 11 leave for checkout; any other status closes the screen.
     */
    public void setUi(int status) {
        switch (status) {
            case 1:
                // Type 3 shows no order code at this status. Types 4 and 2 show the numeric id
                // padded with one space on each side, and pick their instruction from the payment
                // method: CARD, matched in any letter case, means pickup only, and anything else
                // means buying at the store.
                if (bookingType == 3) {
                    tvBookingType.setText(getString(R.string.booking_buy_the_list));
                    tvInstruction.setText(getString(R.string.text_only_buy_at_the_store));
                    tvNameCustomer.setText(getString(R.string.text_customer1));
                } else if (bookingType == 4) {
                    tvCodPedido.setText(" " + userdata.getActiveBooking().getBookingNumericId() + " ");
                    tvBookingType.setText(getString(R.string.text_corporate));

                    // getPaymentMethod must not be null here, because equalsIgnoreCase is called
                    // on it.
                    if (userdata.getActiveBooking().getPaymentMethod().equalsIgnoreCase("CARD")) {
                        tvInstruction.setText(getString(R.string.text_only_withdraw_on_the_premises));
                        tvStep1Action1.setText(getString(R.string.text_just_pickup));
                    } else {
                        tvInstruction.setText(getString(R.string.text_buy_at_local));
                        tvStep1Action1.setText(getString(R.string.text_buy_at_local));
                    }
                } else if (bookingType == 2) {
                    tvCodPedido.setText(" " + userdata.getActiveBooking().getBookingNumericId() + " ");
                    tvBookingType.setText(getString(R.string.text_marketplace));

                    if (userdata.getActiveBooking().getPaymentMethod().equalsIgnoreCase("CARD")) {
                        tvInstruction.setText(getString(R.string.text_only_withdraw_on_the_premises));
                        tvStep1Action1.setText(getString(R.string.text_just_pickup));
                    } else {
                        tvInstruction.setText(getString(R.string.text_buy_at_local));
                        tvStep1Action1.setText(getString(R.string.text_buy_at_local));
                    }
                }
                // setUserdata runs after the type-specific texts and sets mBooking. The main
                // slider's confirm handler later reads the booking id from mBooking.
                setUserdata(userdata.getActiveBooking());
                // The main slider's label says the picker has arrived, matching the
                // ARRIVED_AT_PICKUP code stored just below.
                stuButton.setLabel(getString(R.string.text_arrived_at_destiny));
                setOnSlideListner();
                updateStatusTxt = "ARRIVED_AT_PICKUP";
                updateStatus = "2";
                // Tracking is started with the booking id at statuses 1, 2, 3 and 20 to 22. Status
                // 4 does not restart it, and the checkout paths pass null instead.
                if (locationTracking != null) locationTracking.startTracking(userdata.getActiveBooking().getId(), this);
                break;

            case 2:
                setUserdata(userdata.getActiveBooking());
                stuButton.setLabel(getString(R.string.text_on_my_way));
                setOnSlideListner();

                updateStatusTxt = "WAY_TO_DELIVER";
                updateStatus = "3";
                tvCodPedido.setText(" " + userdata.getActiveBooking().getBookingNumericId() + " ");

                //RFP:
                if (bookingType == 2 || bookingType == 4) {
                    // Type 4 also relabels the first two step badges as 3 and 4. Type 2 keeps the
                    // badge text from the layout.
                    if (bookingType == 4) {
                        tvBookingType.setText(getString(R.string.text_corporate));
                        btnStep1.setText("3");
                        btnStep2.setText("4");
                    } else {
                        tvBookingType.setText(getString(R.string.text_marketplace));
                    }

                    tvNameCustomer.setText(getString(R.string.text_customer1));

                    tvStep1Action2.setText(getString(R.string.text_show_code_down));
                    // The listener captures the text as it stands at this moment, so the dialog
                    // shows the show-code string set on the line above.
                    setDescriptionsListener(tvStep1Action2, tvStep1Action2.getText().toString());

                    // The same CARD rule as status 1 chooses between pickup-only and buy-at-store
                    // wording for types 2 and 4.
                    if (userdata.getActiveBooking().getPaymentMethod().equalsIgnoreCase("CARD")) {
                        tvInstruction.setText(getString(R.string.text_only_withdraw_on_the_premises));
                        tvStep1Action1.setText(getString(R.string.text_just_pickup));
                    } else {
                        tvInstruction.setText(getString(R.string.text_buy_at_local));
                        tvStep1Action1.setText(getString(R.string.text_buy_at_local));
                    }
                } else if (bookingType == 3) {
                    // Type 3 calls setUserdata a second time here. The text changes that follow it
                    // win over anything it wrote to the same views.
                    setUserdata(userdata.getActiveBooking());
                    tvBookingType.setText(getString(R.string.booking_buy_the_list));
                    tvInstruction.setText(getString(R.string.text_only_buy_at_the_store));

                    tvNameCustomer.setText(getString(R.string.text_customer));
                    tvSstitulo.setText(getString(R.string.text_attention));
                    // The title is colored with the cancelled-status color to mark the warning.
                    tvSstitulo.setTextColor(getResources().getColor(R.color.status_past_cancelled));
                    tvSssubtitulo.setText(getString(R.string.text_send_order));
                    tvCodPedido.setText(" " + userdata.getActiveBooking().getBookingNumericId() + " ");
                    tvStep3Instruction.setText("");
                    tvStep3Label1.setText(getString(R.string.text_buy_the_products));
                } else if (bookingType == 0 || bookingType == 4) {
                    //Ordenes de compra, INSTRUCCIONES
                    if (userdata.getActiveBooking().getBookingNotes() != null && userdata.getActiveBooking().getBookingNotes().length() > 0) {
                        tvStep3Label2.setText(userdata.getActiveBooking().getBookingNotes());
                    }
                }
                if (locationTracking != null)
                    locationTracking.startTracking(userdata.getActiveBooking().getId(), this);
                break;

            case 3:
                setUserdata(userdata.getActiveBooking());
                setOnSlideListner();
                stuButton.setLabel(getString(R.string.text_arrived_at_destiny));

                updateStatusTxt = "ARRIVED_AT_DELIVERY";
                updateStatus = "4";
                // Step badge numbers depend on the type: btnStep4 shows 4 by default, while types
                // 3 and 2 show 5 and 6 on the two badges.
                btnStep4.setText("4");
                if (bookingType == 3 || bookingType == 2) {
                    btnSteep5.setText("5");
                    btnStep4.setText("6");
                }

                if (locationTracking != null)
                    locationTracking.startTracking(userdata.getActiveBooking().getId(), this);
                break;

            case 4:
                setUserdata(userdata.getActiveBooking());
                setOnSlideListner();
                // Status 4 does not restart tracking. The confirmed slide completes the booking
                // with code 5.
                stuButton.setLabel(getString(R.string.text_delivered_order));

                updateStatusTxt = "COMPLETED";
                updateStatus = "5";
                break;

            case 5:
            case 11:
                // Tracking is reset with null, then checkout opens. finishAffinity closes this
                // activity and the ones below it in the task that share its affinity, so Back does
                // not return to the finished booking.
                if (locationTracking != null) locationTracking.startTracking(null, this);
                startActivity(new Intent(this, CheckoutActivity.class));
                finishAffinity();
                break;

            case 20:
            case 21:
            case 22:
                // Types other than 3 show the pickup wording and the order code. Type 3 shows the
                // shopping-list wording with the warning title in the cancelled-status color. Both
                // arm the sliders and send code 3 WAY_TO_DELIVER next.
                if (bookingType != 3) {
                    setUserdata(userdata.getActiveBooking()); //RFP aceptada
                    tvBookingType.setText(getString(R.string.booking_type_pickup1));
                    tvInstruction.setText(getString(R.string.text_only_withdraw_on_the_premises));

                    tvNameCustomer.setText(getString(R.string.text_customer1));
                    tvSstitulo.setText(getString(R.string.text_withdraw_the_order));
                    tvSssubtitulo.setText(getString(R.string.text_show_this_number_locally));
                    tvCodPedido.setText(" " + userdata.getActiveBooking().getBookingNumericId() + " ");
                    setOnSlideListner();
                    updateStatusTxt = "WAY_TO_DELIVER";
                    updateStatus = "3";
                    if (locationTracking != null)
                        locationTracking.startTracking(userdata.getActiveBooking().getId(), this);
                } else {
                    setUserdata(userdata.getActiveBooking());
                    tvBookingType.setText(getString(R.string.booking_buy_the_list));
                    tvInstruction.setText(getString(R.string.text_only_buy_at_the_store));

                    tvNameCustomer.setText(getString(R.string.text_customer1));
                    tvSstitulo.setText(getString(R.string.text_attention));
                    tvSstitulo.setTextColor(getResources().getColor(R.color.status_past_cancelled));
                    tvSssubtitulo.setText(getString(R.string.text_send_order));
                    tvCodPedido.setText(" " + userdata.getActiveBooking().getBookingNumericId() + " ");
                    setOnSlideListner();
                    updateStatusTxt = "WAY_TO_DELIVER";
                    updateStatus = "3";
                    if (locationTracking != null)
                        locationTracking.startTracking(userdata.getActiveBooking().getId(), this);
                }
                break;

            // Any status not listed, such as 6 to 10 or 12 to 19, closes the screen.
            default:
                finish();
        }
    }

    /**
     * Shows and hides the step layouts for the given status and type, changing only visibility and
     * a few labels and leaving the texts to setUi. The card color is set first from the type;
     * types without a listed color keep the layout's color. Statuses with no case, such as 5 and
     * 20, change only that color.
     */
    public void setVisibilities(int status) {


        if (bookingType == 2) cardView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMP));
        else if (bookingType == 3) cardView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorShopOrder));
        else if (bookingType == 4) cardView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCorporate));
        else if (bookingType == 6) cardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.orange_mass));
        switch (status) {
            case 1:
                setVisibilitiesAccepted();
                break;
            case 2:
                // Type 6 hides both reverse sliders at status 2, so only the main slider can be
                // used.
                if (bookingType == 6) {
                    stuButtonReversed.setVisibility(View.GONE);
                    stuButtonNotDelivered.setVisibility(View.GONE);
                }
                // For type 0 this block runs first, and the block below then overrides part of it,
                // because type 0 also meets that condition. The final state is llThirdStep
                // visible, llFirstStepMkt hidden, llAmount visible and llMap hidden.
                if (bookingType == 0) {
                    //Ordenes de compra, Descripcion
                    llDescriptionLocation.setVisibility(View.VISIBLE);
                    // getProductReferencesImages must not be null here. The images link appears
                    // only when the list has at least one entry.
                    if (userdata.getActiveBooking().getProductReferencesImages().size() > 0) {
                        tvImage.setVisibility(View.VISIBLE);
                    }
                    tvInstruction.setVisibility(View.VISIBLE);
                    llCustomerHeader.setVisibility(View.VISIBLE);
                    llFourthStep.setVisibility(View.VISIBLE);
                    llFirstStepMkt.setVisibility(View.VISIBLE);
                    stuButton.setVisibility(View.VISIBLE);
                    llCustomerInfo.setVisibility(View.GONE);
                    llFirstStep.setVisibility(View.GONE);
                    llSecondStep.setVisibility(View.GONE);
                    llThirdStep.setVisibility(View.GONE);
                    llFifthStep.setVisibility(View.GONE);
                    llSixthStep.setVisibility(View.GONE);
                    llSeventhStep.setVisibility(View.GONE); //final steep
                    llEightStep.setVisibility(View.GONE); //final steep
                    llPayment.setVisibility(View.GONE);
                    llContactCard.setVisibility(View.GONE);
                    stuButtonReversed.setVisibility(View.GONE);
                }
                // Types other than 2, 3 and 4, which include 0 and 6, show the amount step and
                // hide the map. The else branch covers the three store types.
                if (bookingType != 3 && bookingType != 2 && bookingType != 4) {
                    llThirdStep.setVisibility(View.VISIBLE);
                    llFirstStepMkt.setVisibility(View.GONE);
                    llAmount.setVisibility(View.VISIBLE);
                    llMap.setVisibility(View.GONE);
                    btnProductList.setVisibility(View.GONE);
                } else {
                    // Payment is hidden for CARD bookings, but type 3 hides it again below
                    // whatever the method.
                    if (userdata.getActiveBooking().getPaymentMethod().equalsIgnoreCase("CARD")) {
                        llPayment.setVisibility(View.GONE);
                    } else {
                        llPayment.setVisibility(View.VISIBLE);
                    }
                    btnChat.setVisibility(View.GONE);
                    if (bookingType == 3) {
                        btnProductList.setVisibility(View.VISIBLE);
                        llAmount.setVisibility(View.VISIBLE);
                        llFourthStep.setVisibility(View.VISIBLE);
                        llAacepted.setVisibility(View.GONE);
                        llMap.setVisibility(View.GONE);
                        llThirdStep.setVisibility(View.VISIBLE);
                        llFirstStepMkt.setVisibility(View.GONE);
                        llFirstStep.setVisibility(View.GONE);
                        btnStep2.setVisibility(View.GONE);
                        llSecondStep.setVisibility(View.VISIBLE);
                        llPayment.setVisibility(View.GONE);
                    } else {
                        // Types 2 and 4 show the order code with its prefix and the map, and hide
                        // the amount and product list.
                        tvCodPedido.setVisibility(View.VISIBLE);
                        tvPreCodigo.setVisibility(View.VISIBLE);
                        llMap.setVisibility(View.VISIBLE);
                        llSecondStep.setVisibility(View.GONE);
                        llFourthStep.setVisibility(View.VISIBLE);
                        stuButton.setVisibility(View.VISIBLE);
                        llAmount.setVisibility(View.GONE);
                        btnProductList.setVisibility(View.GONE);
                        llEightStep.setVisibility(View.GONE); //final steep
                        stuButtonReversed.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                // Types 2 and 3 take the else branch. Every other type, such as 0, 4 and 6, shows
                // the delivery steps with the order code hidden, both reverse sliders gone and the
                // RFP images closed.
                if (bookingType != 2 && bookingType != 3) {
                    if (bookingType == 0) {
                        //Ordenes de compra, Descripcion
                        llReferenceDelivery.setVisibility(View.VISIBLE);
                    }
                    stuButtonNotDelivered.setVisibility(View.GONE);
                    tvInstruction.setVisibility(View.VISIBLE);
                    llCustomerHeader.setVisibility(View.VISIBLE);
                    llFifthStep.setVisibility(View.VISIBLE);
                    llMap.setVisibility(View.VISIBLE);
                    llSeventhStep.setVisibility(View.GONE);
                    llSixthStep.setVisibility(View.VISIBLE);
                    stuButton.setVisibility(View.VISIBLE);
                    tvPreCodigo.setVisibility(View.VISIBLE);
                    tvCodPedido.setVisibility(View.GONE);
                    llCustomerInfo.setVisibility(View.GONE);
                    llFirstStep.setVisibility(View.GONE);
                    llSecondStep.setVisibility(View.GONE);
                    llThirdStep.setVisibility(View.GONE);
                    llFourthStep.setVisibility(View.GONE);
                    llSeventhStep.setVisibility(View.GONE); //final steep
                    llEightStep.setVisibility(View.GONE); //final steep
                    llFirstStepMkt.setVisibility(View.GONE);
                    llPayment.setVisibility(View.GONE);
                    llContactCard.setVisibility(View.GONE);
                    llAmount.setVisibility(View.GONE);
                    stuButtonReversed.setVisibility(View.GONE);
                    btnProductList.setVisibility(View.GONE);

                    //Imagenes RFP
                    tvImage.setVisibility(View.GONE);
                    llimages.setVisibility(View.GONE);

                    llDescriptionLocation.setVisibility(View.GONE);
                } else {
                    // Types 2 and 3 switch the header name label to the customer and show the chat
                    // button again, after it was hidden at status 2.
                    tvNameCustomer.setText(getString(R.string.text_customer));
                    llCustomerHeader.setVisibility(View.VISIBLE);
                    llFifthStep.setVisibility(View.VISIBLE);
                    llMap.setVisibility(View.VISIBLE);
                    llFourthStep.setVisibility(View.VISIBLE);
                    stuButton.setVisibility(View.VISIBLE);
                    btnChat.setVisibility(View.VISIBLE);
                    llFirstStepMkt.setVisibility(View.GONE);
                    llThirdStep.setVisibility(View.GONE);
                    llSeventhStep.setVisibility(View.GONE);
                    llPayment.setVisibility(View.GONE);
                    llSixthStep.setVisibility(View.GONE);
                    llsecondCustomer.setVisibility(View.GONE);
                    tvCodPedido.setVisibility(View.GONE);
                    llCustomerInfo.setVisibility(View.GONE);
                    llFirstStep.setVisibility(View.GONE);
                    llSecondStep.setVisibility(View.GONE);
                    llEightStep.setVisibility(View.GONE); //final steep
                    llContactCard.setVisibility(View.GONE);
                    llAmount.setVisibility(View.GONE);
                    stuButtonReversed.setVisibility(View.GONE);
                    btnProductList.setVisibility(View.GONE);

                    //Imagenes RFP
                    tvImage.setVisibility(View.GONE);
                    llimages.setVisibility(View.GONE);
                }
                break;
            case 4:
                // The store types 2, 3 and 4 show the final steps under the customer header. Other
                // types, such as 0 and 6, show the contact card and amount and hide the header. At
                // this status, type 6 is the only type that shows the not-delivered slider.
                if (bookingType == 2 || bookingType == 3 || bookingType == 4) {

                    tvNameCustomer.setText(getString(R.string.text_customer));
                    llSeventhStep.setVisibility(View.VISIBLE);
                    llsecondCustomer.setVisibility(View.GONE);
                    llSeventhStep.setVisibility(View.VISIBLE);
                    // Payment is shown at this status whatever the method; setUserdata decides
                    // whether it reads collect or don't collect.
                    llPayment.setVisibility(View.VISIBLE);
                    llCustomerHeader.setVisibility(View.VISIBLE);
                    llFifthStep.setVisibility(View.GONE);
                    llEightStep.setVisibility(View.VISIBLE); //final steep
                    stuButton.setVisibility(View.VISIBLE);
                    llFirstStepMkt.setVisibility(View.GONE);
                    llMap.setVisibility(View.GONE);
                    tvCodPedido.setVisibility(View.GONE);
                    llCustomerInfo.setVisibility(View.GONE);
                    llFirstStep.setVisibility(View.GONE);
                    llSecondStep.setVisibility(View.GONE);
                    llThirdStep.setVisibility(View.GONE);
                    llFourthStep.setVisibility(View.GONE);
                    llSixthStep.setVisibility(View.GONE);
                    llContactCard.setVisibility(View.GONE);
                    llAmount.setVisibility(View.GONE);
                    stuButtonReversed.setVisibility(View.GONE);
                    btnProductList.setVisibility(View.GONE);
                } else {
                    llAmount.setVisibility(View.VISIBLE);
                    if (bookingType == 2) {

                        btnSeven.setText("7");

                        if (userdata.getPaymentMethod().equalsIgnoreCase("CARD")) {
                            llAmount.setVisibility(View.GONE);
                        } else {
                            llAmount.setVisibility(View.VISIBLE);
                        }
                    }
                    if (bookingType == 6) {
                        stuButtonNotDelivered.setVisibility(View.VISIBLE);
                        stuButtonReversed.setVisibility(View.GONE);
                    }
                    // Types outside 2, 3 and 4 get the contact card, so the call and chat buttons
                    // for the customer are reachable.
                    llContactCard.setVisibility(View.VISIBLE);
                    llSeventhStep.setVisibility(View.VISIBLE);
                    llPayment.setVisibility(View.VISIBLE);
                    llEightStep.setVisibility(View.VISIBLE); //final steep
                    tvCodPedido.setVisibility(View.GONE);
                    tvInstruction.setVisibility(View.GONE);
                    llCustomerInfo.setVisibility(View.GONE);
                    llFirstStep.setVisibility(View.GONE);
                    llSecondStep.setVisibility(View.GONE);
                    llThirdStep.setVisibility(View.GONE);
                    llFourthStep.setVisibility(View.GONE);
                    llFifthStep.setVisibility(View.GONE);
                    llSixthStep.setVisibility(View.GONE);
                    btnProductList.setVisibility(View.GONE);
                    llMap.setVisibility(View.GONE);
                    llCustomerHeader.setVisibility(View.GONE);
                    stuButtonReversed.setVisibility(View.GONE);
                }
                break;
            // Status 11 leaves for checkout here too. onCreate and updateStatus call this method
            // before setUi, so checkout starts at this point.
            case 11:
                if (locationTracking != null) locationTracking.startTracking(null, this);
                startActivity(new Intent(this, CheckoutActivity.class));
                finishAffinity();
                break;
            // Statuses 21 and 22 use the RFP layout. Status 20 has no case and keeps the current
            // visibility.
            case 21:
            case 22:
                setVisibilitiesRFP();
                break;
        }
    }

    /**
     * Binds every view field and must run before any other method that touches views. It also
     * marks the two secondary sliders as reversed, and fetches the LocationTracking singleton and
     * starts it without a booking id; setUi later passes the id.
     */
    private void init() {

        btnRefresh = findViewById(R.id.refresh);
        llFirstStep = findViewById(R.id.llFirstStep);
        llFirstStepMkt = findViewById(R.id.llFirstStepMkt);
        llimages = findViewById(R.id.llimages);
        llSecondStep = findViewById(R.id.llSecondStep);
        llThirdStep = findViewById(R.id.llThirdStep);
        llFourthStep = findViewById(R.id.llFourthStep);
        llFifthStep = findViewById(R.id.llFifthStep);
        llSixthStep = findViewById(R.id.llSixthStep);
        llSeventhStep = findViewById(R.id.llSeventhStep);
        llAacepted = findViewById(R.id.llAacepted);
        llEightStep = findViewById(R.id.llEightStep);
        llCustomerHeader = findViewById(R.id.llCustomerHeader);
        llCustomerInfo = findViewById(R.id.llCustomerInfo);
        llsecondCustomer = findViewById(R.id.llsecondCustomer);
        llPayment = findViewById(R.id.llPayment);
        llDescriptionLocation = findViewById(R.id.llDescriptionLocation);
        llReferenceDelivery = findViewById(R.id.llReferenceDelivery);
        tvReferenceDelivery = findViewById(R.id.tvReferenceDelivery);
        tvDescriptionPickupDelivery = findViewById(R.id.tvDescriptionPickupDelivery);
        llContactCard = findViewById(R.id.llContactCard);
        llAmount = findViewById(R.id.llAmount);
        llMap = findViewById(R.id.llMap);
        llSupport = findViewById(R.id.llSupport);
        tvBookingType = findViewById(R.id.tvBookingType);

        tvInstruction = findViewById(R.id.tvInstruction);
        tvCustomer = findViewById(R.id.tvCustomer);
        tvCustomerInstruction = findViewById(R.id.tvCustomerInstruction); //Pickup AddresS
        tvCustomer2 = findViewById(R.id.tvCustomer2);
        tvPrimaryPickupAddress = findViewById(R.id.tvPrimaryPickupAddress);
        tvSecondaryPickupAddress = findViewById(R.id.tvSecondaryPickupAddress);
        tvPrimaryDeliveryAddress = findViewById(R.id.tvPrimaryDeliveryAddress);
        tvSecondaryDeliveryAddress = findViewById(R.id.tvSecondaryDeliveryAddress);
        tvPaymentMethod = findViewById(R.id.tvPaymentMethod);
        tvCustomer3 = findViewById(R.id.tvCustomer3);
        tvImage = findViewById(R.id.tvImage);
        tvDeliveryAddress = findViewById(R.id.tvDeliveryAddress);
        tvRequired = findViewById(R.id.tvRequired);
        tvAccepted = findViewById(R.id.tvAccepted);
        tvSBar = findViewById(R.id.tvSBar);
        tvNameCustomer = findViewById(R.id.tvNameCustomer);
        tvSstitulo = findViewById(R.id.tvSstitulo);
        tvSssubtitulo = findViewById(R.id.tvSssubtitulo);
        tvCodPedido = findViewById(R.id.tvCodPedido);
        tvPreCodigo = findViewById(R.id.tvPreCodigo);
        tvStep1Action1 = findViewById(R.id.tvsteep1direccion1);
        tvStep1Action2 = findViewById(R.id.tvsteep1direccion2);
        tvStep3Instruction = findViewById(R.id.tvsteep3instruccion);
        tvStep3Label1 = findViewById(R.id.tvsteep3direccion1);
        tvStep3Label2 = findViewById(R.id.tvsteep3direccion2);
        btnInfo = findViewById(R.id.btnInfo);
        btnSeven = findViewById(R.id.btnSeven);
        btnSteep5 = findViewById(R.id.btnSteep5);
        btnStep4 = findViewById(R.id.btnStep4);
        cardView = findViewById(R.id.cvBackground);
        btnCall = findViewById(R.id.btnCall); //RFP
        btnChat = findViewById(R.id.btnChat); //RFP
        btnCollect = findViewById(R.id.btnCollect); //Fifth Steep btn label
        btnPayment = findViewById(R.id.btnPayment); //Fifth Steep btn value
        btnContactCall = findViewById(R.id.btnContactCall); //Customer Info
        btnContactChat = findViewById(R.id.btnContactChat); //Customer Info
        btnEditAmount = findViewById(R.id.btnEditAmount);
        btnAmount = findViewById(R.id.btnAmount);
        btnGuide = findViewById(R.id.btnGuide); //RFP
        btnProductList = findViewById(R.id.btnProductList);
        btnStep2 = findViewById(R.id.btnSecondStep);
        btnStep1 = findViewById(R.id.btnStep1);
        userImage = findViewById(R.id.userImage);

        ivMap = findViewById(R.id.ivMap);

        stuButton = findViewById(R.id.stuButton);
        stuButtonReversed = findViewById(R.id.stuButtonReverse);
        stuButtonNotDelivered = findViewById(R.id.stuButtonNotDelivered);
        // Both secondary sliders are switched to the reversed style once, at bind time.
        stuButtonReversed.reversedButton();
        stuButtonNotDelivered.reversedButton();

        //DOCS images
        rvImages = findViewById(R.id.rvImages);

        locationTracking = LocationTracking.getInstance();
        locationTracking.startTracking(this);

    }

    /**
     * Stores the booking in mBooking, then fills names, addresses, the avatar and the payment
     * lines. The first branch picks whose name and address show: business data for types 2 and 3
     * at status 21 or above, customer data for types 0 and 4, and otherwise customer data only at
     * status 3 or 4. A later block keyed by status fills the delivery side (above 2, except 21 and
     * 22) or the pickup side (1, 2, 21, 22), and may overwrite the earlier texts.
     */
    private void setUserdata(ActiveBooking booking) {
        mBooking = booking;
        if ((bookingType == 2 && booking.getCurrentStatus() >= 21) || (bookingType == 3 && booking.getCurrentStatus() >= 21)) {
            tvCustomer.setText(booking.getBusinessName());
            tvCustomer2.setText(booking.getBusinessName());
            tvCustomer3.setText(booking.getCustomerName());
            tvCustomerInstruction.setText(booking.getPickupAddress());
            setDescriptionsListener(tvPrimaryPickupAddress, booking.getPickupAddress());
            setDescriptionsListener(tvSecondaryPickupAddress, booking.getPickupAddress());

            // The avatar loads only when a non-empty thumbnail URL exists, and Glide crops it to a
            // circle. This branch sets no placeholder, so a missing image leaves whatever the view
            // showed before.
            if (booking.getBusinessImage() != null && booking.getBusinessImage().getThumbnail() != null && !booking.getBusinessImage().getThumbnail().isEmpty())
                Glide.with(this)
                        .load(booking.getBusinessImage().getThumbnail())
                        .apply(RequestOptions.circleCropTransform())
                        .into(userImage);
        } else if (bookingType == 0 || bookingType == 4) {
            tvCustomer.setText(booking.getCustomerName());
            tvCustomer2.setText(booking.getCustomerName());
            tvCustomer3.setText(booking.getCustomerName());
            tvCustomerInstruction.setText(booking.getDeliveryAddress());
            // The reference is shown as the reference label, a space and the value. It is hidden
            // when the booking has no pickup reference.
            if (booking.getPickupReferences() != null) {
                tvDescriptionPickupDelivery.setVisibility(View.VISIBLE);
                tvDescriptionPickupDelivery.setText(" ");
                tvDescriptionPickupDelivery.setText(getString(R.string.text_reference) + " " + booking.getPickupReferences());
            } else {
                tvDescriptionPickupDelivery.setVisibility(View.GONE);
            }
            setDescriptionsListener(tvPrimaryPickupAddress, booking.getPickupAddress());
            setDescriptionsListener(tvSecondaryPickupAddress, booking.getPickupAddress());
            // Each address label gets its own listener that opens the full address in showDialog.
            setDescriptionsListener(tvDeliveryAddress, booking.getDeliveryAddress());


            if (booking.getCustomerImage() != null && booking.getCustomerImage().getThumbnail() != null && !booking.getCustomerImage().getThumbnail().isEmpty())
                Glide.with(this)
                        .load(booking.getCustomerImage().getThumbnail())
                        .apply(RequestOptions.circleCropTransform())
                        .into(userImage);
            else
                userImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_profile_pic_placeholder));

        } else if (booking.getCurrentStatus() == 3 && booking.getCurrentStatus() != 21) {
            tvCustomer.setText(booking.getCustomerName());
            tvCustomer2.setText(booking.getCustomerName());
            tvCustomer3.setText(booking.getCustomerName());
            tvCustomerInstruction.setText(booking.getDeliveryAddress());
            setDescriptionsListenerNull(tvCustomerInstruction);
            setDescriptionsListener(tvPrimaryPickupAddress, booking.getDeliveryAddress());
            setDescriptionsListener(tvSecondaryPickupAddress, booking.getDeliveryAddress());

            if (booking.getCustomerImage() != null && booking.getCustomerImage().getThumbnail() != null && !booking.getCustomerImage().getThumbnail().isEmpty())
                Glide.with(this)
                        .load(booking.getCustomerImage().getThumbnail())
                        .apply(RequestOptions.circleCropTransform())
                        .into(userImage);
            else
                userImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_profile_pic_placeholder));
        } else if (booking.getCurrentStatus() == 4) {
            // At status 4 only names, the delivery address and the avatar are set, with no address
            // dialog listeners.
            tvCustomer.setText(booking.getCustomerName());
            tvCustomer2.setText(booking.getCustomerName());
            tvCustomer3.setText(booking.getCustomerName());
            tvCustomerInstruction.setText(booking.getDeliveryAddress());

            if (booking.getCustomerImage() != null && booking.getCustomerImage().getThumbnail() != null && !booking.getCustomerImage().getThumbnail().isEmpty()) {
                Glide.with(this)
                        .load(booking.getCustomerImage().getThumbnail())
                        .apply(RequestOptions.circleCropTransform())
                        .into(userImage);
            } else
                userImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_profile_pic_placeholder));
        }

        // A non-empty tag replaces whatever address the branches above wrote on the instruction
        // line.
        if (booking.getTag() != null && booking.getTag().length() > 0) {
            tvCustomerInstruction.setText(booking.getTag());
        }
        // getAmounts reads mBooking, so it must come after the assignment at the top of this
        // method.
        getAmounts();
        // Delivery side. Cash collection wins when amountToCollect is positive; otherwise CARD
        // shows don't collect with a '-'. With neither, the two buttons keep their previous text
        // and color.
        if (booking.getCurrentStatus() > 2 && booking.getCurrentStatus() != 21 && booking.getCurrentStatus() != 22) {
            if (booking.getAmountToCollect() > 0) {
                tvPaymentMethod.setText(getString(R.string.txt_cash));
                btnCollect.setTextColor(ContextCompat.getColor(this, R.color.zs_avatar_view_color_14));
                btnCollect.setText(getString(R.string.text_collect));

                btnPayment.setTextColor(ContextCompat.getColor(this, R.color.zs_avatar_view_color_14));
                btnPayment.setText("$ " + DecimalUtil.twoDecimal(booking.getAmountToCollect()));

            } else if (booking.getPaymentMethod().equalsIgnoreCase("CARD")) {
                tvPaymentMethod.setText(getString(R.string.txt_card));
                btnCollect.setTextColor(ContextCompat.getColor(this, R.color.red));
                btnCollect.setText(getString(R.string.text_dont_collect));

                btnPayment.setTextColor(ContextCompat.getColor(this, R.color.red));
                btnPayment.setText("-");
            }

            tvBookingType.setText(getText(R.string.text_deliver_to_customer));
            tvInstruction.setText(getText(R.string.text_take_the_product));
            // The delivery address is split at its first '-', or else at its first ',', into two
            // trimmed lines. For example, 'Main St 12 - Apt 3' gives 'Main St 12' and 'Apt 3', and
            // 'A, B - C' splits at the hyphen into 'A, B' and 'C'. getDeliveryAddress must not be
            // null here.
            if (booking.getDeliveryAddress().contains("-")) {
                int pos = booking.getDeliveryAddress().indexOf("-");
                primaryDeliveryAddress = booking.getDeliveryAddress().substring(0, pos).trim();
                secondaryDeliveryAddress = booking.getDeliveryAddress().substring(pos + 1).trim();
            } else if (booking.getDeliveryAddress().contains(",")) {
                int pos = booking.getDeliveryAddress().indexOf(",");
                primaryDeliveryAddress = booking.getDeliveryAddress().substring(0, pos).trim();
                secondaryDeliveryAddress = booking.getDeliveryAddress().substring(pos + 1).trim();
            } else {
                primaryDeliveryAddress = booking.getDeliveryAddress();
            }
            // The full, unsplit address goes to tvDeliveryAddress, and both split labels open the
            // full address when tapped.
            tvDeliveryAddress.setText(booking.getDeliveryAddress());
            setDescriptionsListener(tvPrimaryDeliveryAddress, booking.getDeliveryAddress());
            setDescriptionsListener(tvSecondaryDeliveryAddress, booking.getDeliveryAddress());

            tvPrimaryDeliveryAddress.setText(primaryDeliveryAddress);
            tvSecondaryDeliveryAddress.setText(secondaryDeliveryAddress);

            // The delivery reference is shown with the reference label when present, and hidden
            // otherwise.
            if (booking.getDeliveryReferences() != null) {
                tvReferenceDelivery.setVisibility(View.VISIBLE);
                tvReferenceDelivery.setText(" ");
                tvReferenceDelivery.setText(getString(R.string.text_reference) + " " + booking.getDeliveryReferences());
            } else {
                tvReferenceDelivery.setVisibility(View.GONE);
            }

        } else if (booking.getCurrentStatus() == 21 || booking.getCurrentStatus() == 22 || booking.getCurrentStatus() == 2 || booking.getCurrentStatus() == 1) {
            // At status 2 the store types 2, 3 and 4 show the pickup address and the requested
            // amount to pay. requestedAmount must parse as a number, because Double.parseDouble
            // throws otherwise. For example, '12.5' shows as '$ 12.50', formatted by String.format
            // in the default locale.
            if (booking.getCurrentStatus() == 2 && (bookingType == 2 || bookingType == 3 || bookingType == 4)) {
                tvCustomerInstruction.setText(booking.getPickupAddress());
                // && binds before ||, and this block already requires status 2 and type 2, 3 or 4,
                // so the listener is added only for type 2.
                if (bookingType == 0 || bookingType == 2 && booking.getCurrentStatus() == 2)
                    setDescriptionsListener(tvCustomerInstruction, booking.getPickupAddress());
                if (Double.parseDouble(booking.getRequestedAmount()) > 0) {
                    tvPaymentMethod.setText(getString(R.string.txt_cash));
                    btnCollect.setTextColor(ContextCompat.getColor(this, R.color.zs_avatar_view_color_14));
                    btnCollect.setText(getString(R.string.text_pay));
                    btnPayment.setTextColor(ContextCompat.getColor(this, R.color.zs_avatar_view_color_14));
                    btnPayment.setText("$ " + String.format("%.2f", Double.parseDouble(booking.getRequestedAmount())));
                } else if (booking.getPaymentMethod().equalsIgnoreCase("CARD")) {
                    tvPaymentMethod.setText(getString(R.string.txt_card));
                    btnCollect.setTextColor(ContextCompat.getColor(this, R.color.red));
                    btnCollect.setText(getString(R.string.text_dont_collect));
                    btnPayment.setTextColor(ContextCompat.getColor(this, R.color.red));
                    btnPayment.setText("-");
                }
            }
            // The same split as for the delivery address, applied to the pickup address. With no
            // separator, secondaryPickupAddress keeps its earlier value.
            if (booking.getPickupAddress().contains("-")) {
                int pos = booking.getPickupAddress().indexOf("-");
                primaryPickupAddress = booking.getPickupAddress().substring(0, pos).trim();
                secondaryPickupAddress = booking.getPickupAddress().substring(pos + 1).trim();
            } else if (booking.getPickupAddress().contains(",")) {
                int pos = booking.getPickupAddress().indexOf(",");
                primaryPickupAddress = booking.getPickupAddress().substring(0, pos).trim();
                secondaryPickupAddress = booking.getPickupAddress().substring(pos + 1).trim();
            } else {
                primaryPickupAddress = booking.getPickupAddress();
            }
            // Store types show the business as the first name. Type 3 shows the customer on the
            // second line, while types 2 and 4 repeat the business there.
            if (bookingType == 2 || bookingType == 4 || bookingType == 3) {
                tvCustomer.setText(booking.getBusinessName());
                if (bookingType == 3) {
                    tvCustomer2.setText(booking.getCustomerName());
                } else
                    tvCustomer2.setText(booking.getBusinessName());

                tvCustomer3.setText(booking.getCustomerName());
            } else {
                tvCustomer.setText(booking.getCustomerName());
                tvCustomer2.setText(booking.getCustomerName());
            }
            tvPrimaryPickupAddress.setText(primaryPickupAddress);
            tvSecondaryPickupAddress.setText(secondaryPickupAddress);


            // The no-show slider appears only at status 2, only when the booking allows it, and
            // only for types other than 2, 3, 4 and 6.
            if (booking.getCurrentStatus() == 2) {
                if (booking.isPossibleNotShow()) {
                    if (bookingType != 2 && bookingType != 3 && bookingType != 4 && bookingType != 6) {
                        stuButtonReversed.setLabel(R.string.label_not_show);
                        stuButtonReversed.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
        // At status 3 the customer avatar is loaded again, or the placeholder shown, whichever
        // branch ran above.
        if (booking.getCurrentStatus() == 3 && booking.getCurrentStatus() != 21) {
            if (booking.getCustomerImage() != null && booking.getCustomerImage().getThumbnail() != null && !booking.getCustomerImage().getThumbnail().isEmpty()) {
                Glide.with(this)
                        .load(booking.getCustomerImage().getThumbnail())
                        .apply(RequestOptions.circleCropTransform())
                        .into(userImage);
            } else
                userImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_profile_pic_placeholder));
        }
    }

    private void setDescriptionsListenerNull(TextView tv) {
        tv.setOnClickListener(null);
    }

    /**
     * Registers the three slider actions. Each listener reads the booking and the stored status
     * fields when the slide happens, not when it is registered. Calling this again from setUi
     * therefore keeps the actions in step with the latest status.
     */
    public void setOnSlideListner() {
        stuButtonReversed.setOnUnlockListener(new StuButton.OnUnlockListener() {
            @Override
            public void onUnlock() {
                // At status 2 the reverse slide asks for confirmation and then reports a no-show
                // for the booking id. At any other status it opens the cancellation dialog, whose
                // OK returns through onCancellationOkClicked.
                if (userdata.getActiveBooking().getCurrentStatus() == 2) {
                    new CustomAlertDialog.Builder(BookingActivity.this)
                            .setMessage(R.string.txt_cancel_confirmation)
                            .setPositiveButton(getString(R.string.text_yes), new CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick() {
                                    mBookingPresenter.bookingNotShow(userdata.getActiveBooking().getId());
                                }
                            })
                            .setNegativeButton(getString(R.string.text_no), new CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick() {

                                }
                            }).show();
                } else {
                    CancellationAlertDialog.showDialog(BookingActivity.this);
                }
            }
        });
        stuButtonNotDelivered.setOnUnlockListener(new StuButton.OnUnlockListener() {
            @Override
            public void onUnlock() {
                // The reason chosen in this dialog comes back through onNotDeliveredOkClicked.
                NotDeliveredAlertDialog.showDialog(BookingActivity.this);
            }
        });

        stuButton.setOnUnlockListener(new StuButton.OnUnlockListener() {
            @Override
            public void onUnlock() {
                // The main slide sends nothing until the user confirms. It then sends mBooking's
                // id with the code and name that setUi stored; choosing No sends nothing.
                new CustomAlertDialog.Builder(BookingActivity.this)
                        .setMessage(R.string.txt_confirmation)
                        .setPositiveButton(getString(R.string.text_yes), new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick() {
                                mBookingPresenter.updateStatus(mBooking.getId(), updateStatus, updateStatusTxt);
                            }
                        })
                        .setNegativeButton(getString(R.string.text_no), new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick() {
                            }
                        }).show();
            }
        });


    }

    /**
     * Offers Waze or Google Maps in a single-choice list dialog. Both choices pick the target from
     * the active booking by the same rule, and write coordinate element 1, a comma, then element
     * 0. The pickup or delivery coordinates used must hold at least two elements.
     */
    private void startNavigation(LatLng latLng) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_navegacion_white);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Waze");
        arrayAdapter.add("Google Maps");
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                if ("Waze".equals(strName)) {


                    // Statuses 1, 21 and 22 navigate to the pickup point, and so does status 2
                    // when delivery coordinates exist. Every other case goes to the delivery
                    // point, when it has coordinates.
                    if (userdata.getActiveBooking() != null && userdata.getActiveBooking().getCurrentStatus() == 1 ||
                            userdata.getActiveBooking().getCurrentStatus() == 21 ||
                            userdata.getActiveBooking().getCurrentStatus() == 22 ||
                            (userdata.getActiveBooking().getCurrentStatus() == 2 && userdata.getActiveBooking().getDeliveryCoordinates() != null)
                    ) {
                        // The Waze link is the waze_url string, the coordinate pair and the
                        // waze_navigate string, opened with ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.waze_url) + userdata.getActiveBooking().getPickupCoordinates().getCoordinates().get(1) + "," + userdata.getActiveBooking().getPickupCoordinates().getCoordinates().get(0) + getString(R.string.waze_navigate)));
                        startActivity(intent);

                    } else if (userdata.getActiveBooking() != null && userdata.getActiveBooking().getDeliveryCoordinates() != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.waze_url) + userdata.getActiveBooking().getDeliveryCoordinates().getCoordinates().get(1) + "," + userdata.getActiveBooking().getDeliveryCoordinates().getCoordinates().get(0) + getString(R.string.waze_navigate)));
                        startActivity(intent);
                    }
                } else {

                    if (userdata.getActiveBooking() != null && userdata.getActiveBooking().getCurrentStatus() == 1 ||
                            userdata.getActiveBooking().getCurrentStatus() == 21 ||
                            userdata.getActiveBooking().getCurrentStatus() == 22 ||
                            (userdata.getActiveBooking().getCurrentStatus() == 2 && userdata.getActiveBooking().getDeliveryCoordinates() != null)
                    ) {
                        // Google Maps gets a daddr query with the same coordinate pair, and
                        // ACTION_VIEW lets the system choose the app that opens it.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr=" + userdata.getActiveBooking().getPickupCoordinates().getCoordinates().get(1) + "," + userdata.getActiveBooking().getPickupCoordinates().getCoordinates().get(0)));
                        startActivity(intent);

                    } else if (userdata.getActiveBooking() != null && userdata.getActiveBooking().getDeliveryCoordinates() != null) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr=" + userdata.getActiveBooking().getDeliveryCoordinates().getCoordinates().get(1) + "," + userdata.getActiveBooking().getDeliveryCoordinates().getCoordinates().get(0)));
                        startActivity(intent);

                    }

                }
            }
        });
        // A cancel button only dismisses the dialog; picking an entry runs the adapter's click
        // handler above.
        builder.show();

    }

    /**
     * Routes taps on these views to onClick(View), which switches on the view id. The address
     * labels get their own listeners from setDescriptionsListener instead.
     */
    private void setListener() {
        llSupport.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnContactCall.setOnClickListener(this);
        btnContactChat.setOnClickListener(this);
        btnEditAmount.setOnClickListener(this);
        btnGuide.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        btnSeven.setOnClickListener(this);
        cardView.setOnClickListener(this);
        btnAmount.setOnClickListener(this);
        btnProductList.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        //DOCS image
        tvImage.setOnClickListener(this);
    }


    @Override
    public void updateStatus(ActiveBooking activeBooking) {
        if (activeBooking != null) {
            userdata.setActiveBooking(activeBooking);
            CommonData.saveUserData(userdata);
            try {
                // If drawing visibility throws, finish() is requested, but setUi still runs on the
                // next line.
                setVisibilities(activeBooking.getCurrentStatus());
            } catch (Exception e) {
                finish();
            }
            setUi(activeBooking.getCurrentStatus());
        }
        if (activeBooking == null) {
            if (locationTracking != null) locationTracking.startTracking(null, this);
            startActivity(new Intent(this, CheckoutActivity.class));
            finishAffinity();
        }
    }

    @Override
    public void navigateToCalculator() {
        // Opens the fare calculator with request code 2, which onActivityResult listens for. The
        // extra keyed "false" carries false here; navigateToCalculatorEdit sets it to true and
        // also passes the current requested amount as amount_edit.
        Intent intent = new Intent(this, CalculateFareActivity.class);
        intent.putExtra("booking_id", mBooking.getId());
        intent.putExtra("false", false);
        startActivityForResult(intent, 2);
    }

    public void navigateToCalculatorEdit() {
        Intent intent = new Intent(this, CalculateFareActivity.class);
        intent.putExtra("booking_id", mBooking.getId());
        intent.putExtra("amount_edit", mBooking.getRequestedAmount());
        intent.putExtra("false", true);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && data != null) {
            String message = data.getStringExtra("message");

            new CustomAlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_order_requested))
                    .setImageDrawable(R.mipmap.cash)
                    .setTitle(R.string.title_order_requested)
                    .setMessage(getString(R.string.amount_request).replace("**", message))
                    .setPositiveButton(getString(R.string.text_ok), new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {

                        }
                    })
                    .show();
            String amount = DecimalUtil.twoDecimal(Double.parseDouble(message));
            // These flags make showEditBtn show the edit button, since money is requested and the
            // bid is not accepted. For example, message '15' is stored as the recent amount, and
            // its DecimalUtil two-decimal form as the requested amount, which getAmounts then
            // shows in tvRequired.
            mBooking.setBidAccepted(false);
            mBooking.setMoneyRequested(true);
            mBooking.setRecentlyRequestedAmount(message);
            mBooking.setRequestedAmount(amount);
            getAmounts();
            showEditBtn();
        }
    }

    @Override
    public void impossibleNotShow() {
        stuButtonReversed.setVisibility(View.GONE);
    }

    @Override
    public void updateInfo(Data info) {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.refresh:
                // Refresh redraws from the stored booking. If that booking is null, updateStatus
                // opens checkout instead. Refresh then asks the presenter to log in again with the
                // access token.
                updateStatus(userdata.getActiveBooking());
                setVisibilities(userdata.getActiveBooking().getCurrentStatus());
                getBookingData();
                showEditBtn();
                break;
            case R.id.btnCall:
            case R.id.btnContactCall:
                makeCall();
                break;

            case R.id.btnProductList:
                startActivity(ProductActivity.callingIntent(this));
                break;

            case R.id.btnInfo:
                // The info button toggles the customer info block between hidden and shown.
                if (llCustomerInfo.getVisibility() == View.GONE) {
                    llCustomerInfo.setVisibility(View.VISIBLE);
                } else {
                    llCustomerInfo.setVisibility(View.GONE);
                }
                break;

            case R.id.btnGuide:
                startNavigation(null);
                break;

            case R.id.btnAmount:
                // Asks the presenter for the booking's info with the flag set to true.
                mBookingPresenter.getInfo(mBooking.getId(), true);
                break;

            case R.id.btnEditAmount:
                navigateToCalculatorEdit();
                break;

            case R.id.tvImage:
                // Each tap flips the image list and the link text between show and hide.
                if (seeImages.equals(true)) {
                    llimages.setVisibility(View.VISIBLE);
                    tvImage.setText(getString(R.string.text_hide_images));
                    seeImages = false;
                } else {
                    llimages.setVisibility(View.GONE);
                    tvImage.setText(getString(R.string.text_see_images));
                    seeImages = true;
                }
                break;
        }
    }

    /**
     * Dials the business at statuses 21 and 22, at status 2 for type 2, and at status 1 or 2 for
     * type 4; every other case dials the customer. The type is read from the booking here, not
     * from the bookingType field. ACTION_DIAL only fills in the dialer. If anything throws, the
     * customer number is dialed instead.
     */
    private void makeCall() {
        Intent intent = new Intent(Intent.ACTION_DIAL);

        try {

            // Because of the parentheses, the last group reads as (status 2 or status 1) and type
            // 4.
            if (userdata.getActiveBooking().getCurrentStatus() == 21 ||
                    userdata.getActiveBooking().getCurrentStatus() == 22 ||
                    (userdata.getActiveBooking().getCurrentStatus() == 2 && userdata.getActiveBooking().getBookingType() == 2) ||
                    (userdata.getActiveBooking().getCurrentStatus() == 2 ||
                            userdata.getActiveBooking().getCurrentStatus() == 1) && userdata.getActiveBooking().getBookingType() == 4
            ) {
                intent.setData(Uri.parse("tel:" + userdata.getActiveBooking().getBusinessMobile()));

                startActivity(intent);
            } else {

                intent.setData(Uri.parse("tel:" + userdata.getActiveBooking().getCustomerMobile()));

                startActivity(intent);

            }
        } catch (Exception e) {
            intent.setData(Uri.parse("tel:" + userdata.getActiveBooking().getCustomerMobile()));

            startActivity(intent);

        }
    }


    /**
     * Shows the requested amount with two decimals. tvAccepted repeats it only when mBooking's bid
     * is accepted; otherwise it keeps its previous text. The amount string must parse as a number,
     * and the format follows the default locale.
     */
    private void getAmounts() {

        tvRequired.setText("$ " + String.format("%.2f", Double.parseDouble(userdata.getActiveBooking().getRequestedAmount())));
        if (mBooking.isBidAccepted()) {
            tvAccepted.setText("$ " + String.format("%.2f", Double.parseDouble(userdata.getActiveBooking().getRequestedAmount())));
        }


    }

    public void getBookingData() {
        // Delegates to the presenter's access-token login.
        mBookingPresenter.accessTokenLogin();

    }

    @Override
    public void onCancellationOkClicked(String reason) {
        mBookingPresenter.cancelBooking(mBooking.getId(), reason);
    }

    @Override
    public void onNotDeliveredOkClicked(String reason) {
        mBookingPresenter.notDelivered(mBooking.getId(), reason);
    }

    /**
     * The address is captured when the listener is set, so setUserdata sets it again on each run
     * to keep the dialog text current.
     */
    public void setDescriptionsListener(TextView tv, String addres) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(addres);
            }
        });
    }

    /**
     * Each call builds a new dialog from dialog_descriptions that shows the given text; its done
     * button dismisses that dialog.
     */
    public void showDialog(String text) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        getLayoutInflater();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_descriptions, findViewById(R.id.layoutDialogContainer));
        builder.setView(v);
        final TextView textDescription = v.findViewById(R.id.textDescription);
        textDescription.setText(text);
        final AlertDialog alertDialog = builder.create();
        v.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    /**
     * Layout for statuses 21 and 22: pickup steps, map, order code and reverse slider are shown.
     * The main slider ends hidden because the GONE call follows the VISIBLE one. All later steps,
     * payment, the amount and the images are hidden.
     */
    private void setVisibilitiesRFP() {
        tvInstruction.setVisibility(View.VISIBLE);
        llCustomerHeader.setVisibility(View.VISIBLE);
        llFirstStep.setVisibility(View.VISIBLE);
        llMap.setVisibility(View.VISIBLE);
        llSecondStep.setVisibility(View.VISIBLE);
        tvSBar.setVisibility(View.VISIBLE);
        tvCodPedido.setVisibility(View.VISIBLE);
        tvPreCodigo.setVisibility(View.VISIBLE);
        stuButtonReversed.setVisibility(View.VISIBLE);
        stuButton.setVisibility(View.VISIBLE);
        stuButton.setVisibility(View.GONE);
        btnChat.setVisibility(View.GONE);
        llCustomerInfo.setVisibility(View.GONE);
        llThirdStep.setVisibility(View.GONE);
        llFourthStep.setVisibility(View.GONE);
        llFifthStep.setVisibility(View.GONE);
        llSixthStep.setVisibility(View.GONE);
        llSeventhStep.setVisibility(View.GONE);
        btnProductList.setVisibility(View.GONE);
        llEightStep.setVisibility(View.GONE); //final steep
        llPayment.setVisibility(View.GONE);
        llContactCard.setVisibility(View.GONE);
        llAmount.setVisibility(View.GONE);

        //Imagenes RFP
        tvImage.setVisibility(View.GONE);
        llimages.setVisibility(View.GONE);
    }

    /**
     * Layout for status 1. Type 3 shows the first steps with the reverse slider and no order code.
     * Type 0 adds the description and, when images exist, the images link. Type 4 shows the order
     * code and hides the reverse slider. Types 2 and 6 change only the chat button and, for type
     * 6, the two reverse sliders.
     */
    private void setVisibilitiesAccepted() {
        if (bookingType == 3) {
            tvInstruction.setVisibility(View.VISIBLE);
            llCustomerHeader.setVisibility(View.VISIBLE);
            llFirstStep.setVisibility(View.VISIBLE);
            llMap.setVisibility(View.VISIBLE);
            llSecondStep.setVisibility(View.VISIBLE);
            tvSBar.setVisibility(View.VISIBLE);
            stuButton.setVisibility(View.VISIBLE);
            tvCodPedido.setVisibility(View.GONE);
            llAmount.setVisibility(View.GONE);
            llCustomerInfo.setVisibility(View.GONE);
            llThirdStep.setVisibility(View.GONE);
            llFourthStep.setVisibility(View.GONE);
            llFifthStep.setVisibility(View.GONE);
            llSixthStep.setVisibility(View.GONE);
            llSeventhStep.setVisibility(View.GONE); //final steep
            llEightStep.setVisibility(View.GONE); //final steep
            llPayment.setVisibility(View.GONE);
            llContactCard.setVisibility(View.GONE);
            llAacepted.setVisibility(View.GONE);

            //Imagenes RFP
            tvImage.setVisibility(View.GONE);
            llimages.setVisibility(View.GONE);

            stuButtonReversed.setVisibility(View.VISIBLE);
            btnProductList.setVisibility(View.GONE);
        } else if (bookingType == 0 || bookingType == 4) {
            if (bookingType == 0) {
                stuButtonReversed.setVisibility(View.VISIBLE);
                //Ordenes de compra, Descripcion
                llDescriptionLocation.setVisibility(View.VISIBLE);
                if (userdata.getActiveBooking().getProductReferencesImages().size() > 0) { //Ordenes de compra vista de imagenes
                    tvImage.setVisibility(View.VISIBLE);
                }
            } else {
                tvCodPedido.setVisibility(View.VISIBLE);
                tvPreCodigo.setVisibility(View.VISIBLE);
                stuButtonReversed.setVisibility(View.GONE);
            }
            tvInstruction.setVisibility(View.VISIBLE);
            llCustomerHeader.setVisibility(View.VISIBLE);
            llFirstStep.setVisibility(View.VISIBLE);
            llMap.setVisibility(View.VISIBLE);
            llSecondStep.setVisibility(View.VISIBLE);
            llCustomerInfo.setVisibility(View.GONE);
            llThirdStep.setVisibility(View.GONE);
            llFourthStep.setVisibility(View.GONE);
            llFifthStep.setVisibility(View.GONE);
            llSixthStep.setVisibility(View.GONE);
            llSeventhStep.setVisibility(View.GONE); //final steep
            llEightStep.setVisibility(View.GONE); //final steep
            llCustomerInfo.setVisibility(View.GONE);
            llPayment.setVisibility(View.GONE);
            llContactCard.setVisibility(View.GONE);
            llAmount.setVisibility(View.GONE);

            btnProductList.setVisibility(View.GONE);

        }
        // Chat is hidden only for type 2 and shown for every other type at this status.
        if (bookingType == 2) btnChat.setVisibility(View.GONE);
        else btnChat.setVisibility(View.VISIBLE);

        if (bookingType == 6) {
            stuButtonNotDelivered.setVisibility(View.GONE);
            stuButtonReversed.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the edit-amount button only when money was requested and the bid is not yet accepted;
     * every other combination shows the request button. mBooking must already be set by
     * setUserdata, and onActivityResult and refresh call this again after the flags change.
     */
    public void showEditBtn() {
        if (mBooking.isMoneyRequested()) {
            if (!mBooking.isBidAccepted()) {
                btnAmount.setVisibility(View.GONE);
                btnEditAmount.setVisibility(View.VISIBLE);
            } else {
                btnAmount.setVisibility(View.VISIBLE);
                btnEditAmount.setVisibility(View.GONE);
            }
        } else {
            btnAmount.setVisibility(View.VISIBLE);
            btnEditAmount.setVisibility(View.GONE);
        }
    }
}
