/*
 * Drives a delivery driver's home map: it shows the active booking's panel, phase ruler and
 * markers, and moves the camera between the driver and the booking target. onCreateView reads the
 * login data from the arguments and calls setUi, which maps the booking's current status to a
 * panel and ruler through setUserdata and setPhaseRuler. Map work waits until both mapReady (set
 * in onMapReady) and layoutReady (set by a global-layout listener) are true; checkOnMapReady then
 * runs initMap and setLocations. onLocationReceived places or animates the driver marker, saves
 * each fix in CommonData and starts LocationTracking on the first fix. Server actions go through
 * MapPresenter, which reports back through the MapView methods updateStatus, updateData and
 * sendToWhere.
 */
package com.pelvenor.sp.ui.homescreen.map;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.model.LoginResponse.BookingId;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.locationservice.LocationTracking;
import com.pelvenor.sp.ui.base.locationbase.BaseLocationFragment;
import com.pelvenor.sp.ui.calculatefare.CalculateFareActivity;
import com.pelvenor.sp.ui.customview.StuButton;
import com.pelvenor.sp.ui.dialog.CancellationAlertDialog;
import com.pelvenor.sp.ui.dialog.ConfirmPhaseDialog;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.ui.homescreen.checkout.CheckoutActivity;
import com.pelvenor.sp.ui.homescreen.map.model.BookingDataOrganizer;
import com.pelvenor.sp.ui.homescreen.proof.ProofDeliveryActivity;
import com.pelvenor.sp.ui.homescreen.reference.AddressReferenceActivity;
import com.pelvenor.sp.ui.homescreen.steps.BookingStepsActivity;
import com.pelvenor.sp.ui.workbalance.WorkBalanceAvtivity;
import com.pelvenor.sp.util.DecimalUtil;
import com.pelvenor.sp.util.DorriBexUtil;
import com.pelvenor.sp.util.Log;
import com.pelvenor.sp.util.MapUtil;
import com.pelvenor.sp.util.locationlib.MyLocationRequest;

import io.paperdb.Paper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapFragment extends BaseLocationFragment implements OnMapReadyCallback, MapView, View.OnClickListener {

    /**
     * Delay and vibrate durations handed to the notification channel in showNotification; only
     * Android O and later read this array.
     */
    private static final long[] NOTIFICATION_VIBRATION_PATTERN = {100, 200, 300, 400, 500, 400, 300, 200, 400};
    /**
     * Null until onMapReady runs and set back to null in onDestroyView, so every map call checks
     * it or runs only after checkOnMapReady.
     */
    private GoogleMap map;
    private Location mLocation, previousLocation;
    private StuButton stuButton;
    private FloatingActionButton ivNextStatus;
    private AppCompatTextView tvName;
    private LinearLayout ivInfo, ivSendAmt, ivProofCode, ivProofPhoto, ivPlay;
    private TextView tvChat, tvCall;
    private AlertDialog requestDialog;
    private LocationTracking locationTracking;
    private CoordinatorLayout coordinatorLayout;
    private TextView tvInfo, tvWhatToDo, tvToDo, tvTag, tvCounter, tvProofCode, tvWayToDeliver, tvAccepted, tvArrivedPickup,
            tvArrivedDelivery, tvCompleted, tvWhereToGo;
    private ImageView ivMsg, ivLocation, ivAccepted, ivArrivedPickup, ivWayToDeliver, ivArrivedDelivery, ivCompleted;
    private TextView tvReference;
    private StuButton stuButtonReversed;
    private LinearLayout llAccepted, llArrivedPickup, llWayToDeliver, llArrivedDelivery, llCompleted;
    private View mCustomMarkerView;
    private ImageView mMarkerImageView;
    private View initView;
    /**
     * The driver's own marker. setLocations clears the map and this field together, and
     * addCustomMarkerFromURL builds it again.
     */
    private Marker carMarker;
    private ActiveBooking mBooking;
    private BookingDataOrganizer dataOrganizer;
    /**
     * The two gates checked by checkOnMapReady: one is set when the Google map arrives, the other
     * after the first layout pass of the coordinator layout.
     */
    private boolean mapReady = false, layoutReady = false;
    /**
     * The booking request offered in the request dialog; onButtonClick reads its id to accept or
     * reject it.
     */
    private BookingId pushData;
    /**
     * Holds the target point as raw boxed doubles, longitude at index 0 and latitude at index 1,
     * so every reader takes get(1) as latitude and get(0) as longitude.
     */
    private List coordinates;
    private LoginResponse userdata;
    /**
     * Set in onAttach and cleared in onDetach, so get() returns null once the fragment is
     * detached.
     */
    private WeakReference mContext;
    private CardView cvOptions;
    /**
     * Static, so newInstance writes them for whichever instance runs next and every instance
     * shares them; the last call wins.
     */
    private static boolean goChat = false, reload = false;
    private MapPresenter mapPresenter;
    private RelativeLayout rlCounter;
    /**
     * The booking target marker from BookingDataOrganizer; the idle branch of setUi removes it.
     */
    private Marker marker;

    /**
     * This overload makes a map that does not reload the user data.
     */
    public static MapFragment newInstance(LoginResponse userdata, boolean goToChat) {
        Bundle args = new Bundle();
        // The flags are written to static fields rather than into the Bundle, so only the login
        // data travels in the arguments.
        goChat = goToChat;
        reload = false;
        args.putParcelable("login_data", userdata);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument overload, except that reloadData set to true makes onCreateView
     * call accessTokenLogin(0) on the presenter.
     */
    public static MapFragment newInstance(LoginResponse userdata, boolean goToChat, boolean reloadData) {
        Bundle args = new Bundle();
        goChat = goToChat;
        reload = reloadData;
        args.putParcelable("login_data", userdata);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored counter is converted with toString and parseInt, so a stored value that is
        // not an integer throws NumberFormatException; a value of 0 or a missing key hides the
        // badge.
        if (Paper.book().contains("counter") && Integer.parseInt(Paper.book().read("counter").toString()) != 0) {
            tvCounter.setVisibility(View.VISIBLE);
            tvCounter.setText(Paper.book().read("counter").toString());
        } else {
            tvCounter.setVisibility(View.GONE);
        }

        LoginResponse data = CommonData.getUserData();

        // The accounting type comes from CommonData but the balance comes from the argument copy
        // in userdata; a balance of 0.5 posts the reminder, while 1.0 does not.
        if (data.getDriver().getAccountingType() != null && data.getDriver().getAccountingType().equalsIgnoreCase("NEW") && userdata.getDriver().getWorkBalance() < 1) {
            showNotification();
        }

        // Once a proof has been recorded, the button takes the success look and loses its
        // listener, so the proof screen can't be opened a second time.
        if (data.getActiveBooking() != null && data.getActiveBooking().getProofOfDelivery() != null && data.getActiveBooking().getProofOfDelivery().length() > 0) {
            ivProofCode.setBackground(getResources().getDrawable(R.drawable.bg_btn_success_code));
            tvProofCode.setTextColor(getResources().getColor(R.color.white));
            ivProofCode.setOnClickListener(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        initView = null;
        if (map != null) {
            map.setOnMapClickListener(null);
            map.setOnMarkerClickListener(null);
            map.clear();
            // carMarker is cleared together with the map, so the first fix after a new view is
            // created builds a fresh driver marker.
            carMarker = null;
            map = null;
        }

        if (locationTracking != null) {
            locationTracking.stopTracking(getContext());
        }

        if (requestDialog != null) {
            requestDialog.dismiss();
        }

        ivInfo.setOnClickListener(null);
        ivSendAmt.setOnClickListener(null);
        ivLocation.setOnClickListener(null);
        ivProofPhoto.setOnClickListener(null);
        ivProofCode.setOnClickListener(null);
        ivMsg.setOnClickListener(null);
        tvChat.setOnClickListener(null);
        tvCall.setOnClickListener(null);
        ivMsg.setOnClickListener(null);
        ivNextStatus.setOnClickListener(null);
        tvWhatToDo.setOnClickListener(null);
        stuButton = null;
        stuButtonReversed = null;
        if (tvReference != null) {
            tvReference.setOnClickListener(null);
        }
        if (ivPlay != null) {
            ivPlay.setOnClickListener(null);
        }
        // Destroying the presenter leaves mapPresenter null; onButtonClick builds a new one if a
        // request answer arrives after this point.
        if (mapPresenter != null) {
            mapPresenter.onDestroy();
            mapPresenter = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter is created before init and setUi, and init runs before setUi, because
        // setUi writes straight into the views that init looks up.
        initView = inflater.inflate(R.layout.fragment_map, container, false);

        mapPresenter = new MapPresenterImpl(this, new MapInteractorImpl(RestClient.getRetrofitBuilder()));

        // Assumes the arguments carry "login_data"; without it userdata is null and the check on
        // the next statement throws.
        userdata = getArguments().getParcelable("login_data");
        init(initView);

        if (userdata.getActiveBooking() != null) {

            // Status 5 is not passed to setUi, which would open checkout and finish the task's
            // activities; the idle UI is shown and HomeActivity shows the wallet instead.
            if (userdata.getActiveBooking().getCurrentStatus() != 5) {
                setUi(userdata.getActiveBooking().getCurrentStatus());
            } else {
                setUi(0);
                ((HomeActivity) getActivity()).showDriverWallet();
            }
        } else {
            setUi(0);
        }

        // A pending booking request opens the request dialog with a one-element list, and
        // setDataForRequest points the camera at that request's pickup point.
        if (userdata.getActiveBookingRequest() != null) {
            List ids = new ArrayList();
            pushData = userdata.getActiveBookingRequest().getBookingId();
            ids.add(pushData);
            // mContext has already been set by onAttach, which runs before onCreateView.
            requestDialog = new CustomAlertDialog.Builder((Context) mContext.get()).showRequestDialog(ids);
            setDataForRequest();
        }

        Map<String, String> attributes = new HashMap<>();
        attributes.put("Saludo", "Hola, mi nombre es " + CommonData.getUserData().getName() + ". ¿Qué puedo hacer por tí?");

        // Code 0 is passed here, unlike the 1 and 2 that the ivSendAmt and ivInfo buttons send.
        if (reload) {
            mapPresenter.accessTokenLogin(0);
        }
        return initView;
    }

    private void init(View view) {
        // The map is a child fragment in this layout; getMapAsync later calls onMapReady on this
        // fragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        // The listener is never removed, so every later layout pass also calls checkOnMapReady,
        // and once the map is ready that re-runs initMap and setLocations.
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutReady = true;
                checkOnMapReady();
            }
        });

        stuButton = view.findViewById(R.id.stuButton);
        tvName = view.findViewById(R.id.tvName);
        ivInfo = view.findViewById(R.id.ivInfo);
        ivInfo.setOnClickListener(this);
        tvInfo = view.findViewById(R.id.tvInfo);
        ivSendAmt = view.findViewById(R.id.ivSendAmt);
        ivSendAmt.setOnClickListener(this);
        ivLocation = view.findViewById(R.id.ivLocation);
        ivLocation.setOnClickListener(this);
        ivProofPhoto = view.findViewById(R.id.ivProofPhoto);
        ivProofPhoto.setOnClickListener(this);
        ivProofCode = view.findViewById(R.id.ivProofCode);
        ivProofCode.setOnClickListener(this);
        ivMsg = view.findViewById(R.id.ivMsg);
        ivMsg.setOnClickListener(this);
        rlCounter = view.findViewById(R.id.rlCounter);
        tvCounter = view.findViewById(R.id.tvCounter);

        cvOptions = view.findViewById(R.id.cvSubmenu);
        tvChat = view.findViewById(R.id.tvChat);
        tvChat.setOnClickListener(this);
        tvCall = view.findViewById(R.id.tvCall);
        tvCall.setOnClickListener(this);
        ivMsg.setOnClickListener(this);
        ivNextStatus = view.findViewById(R.id.ivNextStatus);
        ivNextStatus.setOnClickListener(this);
        tvWhatToDo = view.findViewById(R.id.tvWhatToDo);
        tvWhatToDo.setOnClickListener(this);
        tvToDo = view.findViewById(R.id.tvToDo);
        tvTag = view.findViewById(R.id.tvTag);
        tvProofCode = view.findViewById(R.id.tvProofCode);

        llAccepted = view.findViewById(R.id.llAccepted);
        llArrivedPickup = view.findViewById(R.id.llArrivedPickup);
        llWayToDeliver = view.findViewById(R.id.llWayToDeliver);
        llArrivedDelivery = view.findViewById(R.id.llArrivedDelivery);
        llCompleted = view.findViewById(R.id.llCompleted);

        tvAccepted = view.findViewById(R.id.tvAccepted);
        tvArrivedPickup = view.findViewById(R.id.tvArrivedPickup);
        tvWayToDeliver = view.findViewById(R.id.tvWayToDeliver);
        tvArrivedDelivery = view.findViewById(R.id.tvArrivedDelivery);
        tvCompleted = view.findViewById(R.id.tvCompleted);

        ivAccepted = view.findViewById(R.id.ivAccepted);
        ivArrivedPickup = view.findViewById(R.id.ivArrivedPickup);
        ivWayToDeliver = view.findViewById(R.id.ivWayToDeliver);
        ivArrivedDelivery = view.findViewById(R.id.ivArrivedDelivery);
        ivCompleted = view.findViewById(R.id.ivCompleted);
        ivPlay = view.findViewById(R.id.ivPlay);
        ivPlay.setOnClickListener(this);

        stuButtonReversed = view.findViewById(R.id.stuButtonReverse);
        stuButtonReversed.reversedButton();
        // Sliding back cancels: the reason chosen reaches HomeActivity.onCancellationOkClicked.
        stuButtonReversed.setLabel(R.string.cancel_service);
        stuButtonReversed.setOnUnlockListener(() -> CancellationAlertDialog.showDialog(getActivity()));

        tvWhereToGo = view.findViewById(R.id.tvWhereToGo);
        tvReference = view.findViewById(R.id.tvReference);
        tvReference.setOnClickListener(this);
        // The marker view is inflated without a parent and never shown; getMarkerBitmapFromView
        // renders it into bitmaps for the driver marker.
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCustomMarkerView = li.inflate(R.layout.view_custom_market, null);
        mMarkerImageView = mCustomMarkerView.findViewById(R.id.fbMarker);
        mMarkerImageView.clearColorFilter();
    }

    /**
     * Measures the unattached view with UNSPECIFIED so it takes its natural size, lays it out at
     * the origin and draws it onto a new ARGB_8888 bitmap of that size. A null bitmap leaves the
     * image view showing whatever it last held.
     */
    private Bitmap getMarkerBitmapFromView(View view, Bitmap bitmap) {
        if (bitmap != null)
            mMarkerImageView.setImageBitmap(bitmap);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = view.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Adds a placeholder marker straight away from the template view, then loads the photo through
     * Glide with a circle crop and swaps the placeholder for a marker carrying that photo. Callers
     * must have a non-null map.
     */
    public void addCustomMarkerFromURL(String url, final LatLng markerLoc) {
        carMarker = map.addMarker(new MarkerOptions().position(markerLoc).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(mCustomMarkerView, null))));

        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Glide can deliver after the fragment has detached, when getString and getResources
                // would fail, or after its view and map are gone.
                if (getContext() == null || map == null) {
                    return;
                }
                // Removing the placeholder first keeps a single driver marker on the map.
                if (carMarker != null) {
                    carMarker.remove();
                }
                carMarker = map.addMarker(new MarkerOptions().position(markerLoc).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(mCustomMarkerView, resource))));
                // The title is the current status text, shown in an info window above the photo
                // marker.
                if (dataOrganizer != null) {
                    carMarker.setTitle(getString(dataOrganizer.getStatusText()));
                    carMarker.showInfoWindow();
                }
            }
        };
        Glide.with(getContext())
                .asBitmap()
                .load(url)
                .fitCenter()
                .apply(RequestOptions.circleCropTransform())
                .into(target);
    }

    /**
     * Posts a reminder to top up the work balance, with an action that opens WorkBalanceAvtivity.
     * On Android O and later the sound, lights and vibration come from the channel; on older
     * versions they come from the builder.
     */
    public void showNotification() {
        // A fixed id of 0 makes each call replace the earlier reminder rather than stacking a new
        // one.
        final int NOTIFY_ID = 0;
        String name = getString(R.string.notification_channel_default);
        String id = "default_03";
        String description = getString(R.string.notification_channel_description_default);
        NotificationManager notificationManager = (NotificationManager) ((Context) mContext.get()).getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds an android.resource URI from the package name and the raw resource id of the bell
        // sound.
        Uri alarmSound = Uri.parse("android.resource://" + ((Context) mContext.get()).getApplicationContext().getPackageName() + "/" + R.raw.bingbell);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            @SuppressLint("WrongConstant") final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();

            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists keeps that channel's first sound and
            // vibration settings; only its name and description are updated.
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setSound(alarmSound, audioAttributes);
            mChannel.setVibrationPattern(NOTIFICATION_VIBRATION_PATTERN);
            notificationManager.createNotificationChannel(mChannel);
        }

        Intent workBalanceIntent = new Intent((Context) mContext.get(), WorkBalanceAvtivity.class);
        // Request code 1 with FLAG_IMMUTABLE; newer Android targets require a mutability flag on
        // every PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity((Context) mContext.get(), 1, workBalanceIntent, PendingIntent.FLAG_IMMUTABLE);

        builder = new NotificationCompat.Builder((Context) mContext.get(), id)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Recargar Saldo de Trabajo"))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Recargar Saldo de Trabajo")
                .setSound(alarmSound)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .addAction(R.mipmap.ic_checkbox_on, "Recargar", contentIntent)
                .setChannelId(id);

        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    @Override
    protected void onLocationReceived(Location location) {
        if (location == null) {
            return;
        }

        // The first fix after the map is ready builds the driver marker from the user's thumbnail.
        // Because the placeholder is added synchronously, carMarker is already non-null when the
        // next check runs, so the marker is animated on that first fix too.
        if (carMarker == null && map != null) {
            if (userdata != null && userdata.getDriver() != null) {
                final LatLng markerLoc = new LatLng(location.getLatitude(), location.getLongitude());
                addCustomMarkerFromURL(CommonData.getUserData().getImage().getThumbnail(), markerLoc);
            }
        }

        if (carMarker != null) {
            MapUtil.animateMarkerNew(location, carMarker, map);
        }

        mLocation = location;
        CommonData.saveLocation(mLocation);

        // First-fix setup. The LocationTracking singleton starts at once, and after one second,
        // when the booking's status is above 0 and the context is still present, it restarts
        // tracking bound to the booking id.
        if (locationTracking == null) {
            locationTracking = LocationTracking.getInstance();
            locationTracking.startTracking((Activity) mContext.get());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (userdata.getActiveBooking() == null) {
                        return;
                    }

                    if (userdata.getActiveBooking().getCurrentStatus() > 0 && mContext != null && mContext.get() != null) {
                        locationTracking.startTracking(userdata.getActiveBooking().getId(), (HomeActivity) mContext.get());
                    }
                }
            }, 1000);
            // If the presenter has already been destroyed, the method returns here, skipping the
            // server update, the zoom and the distance bookkeeping.
            if (mapPresenter == null) {
                return;
            }

            // The first fix fits the camera to the target and the driver when a target exists,
            // otherwise it centres on the driver at zoom 15.
            mapPresenter.updateLocation(mLocation);
            if (coordinates != null && !coordinates.isEmpty()) {
                zoomWithBounds(new LatLng((double) coordinates.get(1), (double) coordinates.get(0)));
            } else {
                zoomToCurrentLocation(location);
            }
        }
        // Later fixes re-fit the camera around the target and the driver each time while a target
        // is set.
        if (coordinates != null && !coordinates.isEmpty()) {
            zoomWithBounds(new LatLng((double) coordinates.get(1), (double) coordinates.get(0)));
        }

        // previousLocation moves only once a fix lies at least 60 units from it by
        // MapUtil.getDistance; a fix at 45 leaves it in place, so small moves add up until they
        // cross 60.
        if (previousLocation == null) {
            previousLocation = location;
        }

        double distance = MapUtil.getDistance(new LatLng(location.getLatitude(), location.getLongitude()),
                new LatLng(previousLocation.getLatitude(), previousLocation.getLongitude()));
        if (distance < 60) {
            return;
        }
        previousLocation = location;
    }

    /**
     * Builds a default location request and hands it to the base class together with the
     * permission rationale text.
     */
    private void getLocation() {
        MyLocationRequest myLocationRequest = new MyLocationRequest.Builder().build();
        resolveMyLocationRequest(myLocationRequest.getMyLocationRequest(),
                getString(R.string.rational_msg_location_permissions), true, true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json);
        map.setMapStyle(style);
        map.setMaxZoomPreference(18.0f);
        mapReady = true;
        checkOnMapReady();
    }

    /**
     * Redraws the booking view. clear() removes every marker, the driver's included, so carMarker
     * is reset; the target marker is added again and the driver marker is rebuilt from the saved
     * location using the booking's driver image.
     */
    private void setLocations() {
        if (coordinates == null || mBooking == null) {
            return;
        }

        if (map == null) {
            return;
        }

        map.clear();
        carMarker = null;

        if (dataOrganizer != null && dataOrganizer.getMarker() != null) {
            marker = map.addMarker(dataOrganizer.getMarker());
        }

        if (CommonData.getLocation() != null) {
            // A Location with an empty provider name, used only to carry the latitude and
            // longitude saved in CommonData.
            mLocation = new Location("");
            mLocation.setLatitude(CommonData.getLocation().getLatitude());
            mLocation.setLongitude(CommonData.getLocation().getLongitude());
            LatLng location = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());

            if (mBooking != null && mBooking.getDriverImage() != null && mBooking.getDriverImage().getThumbnail() != null) {
                addCustomMarkerFromURL(mBooking.getDriverImage().getThumbnail(), location);
            }
        }
        // The list is empty when the booking has no target location; in that case the camera stays
        // where it is.
        if (!coordinates.isEmpty()) {
            zoomWithBounds(new LatLng((double) coordinates.get(1), (double) coordinates.get(0)));
        }
    }

    /**
     * Requires mBooking, which only setUserdata assigns; without an active booking this throws
     * NullPointerException.
     */
    public void confirmCancelBooking(String cancelReason) {
        mapPresenter.cancelBooking(mBooking.getId(), cancelReason);
    }

    /**
     * When both fine and coarse location are granted, the map's built-in my-location button is
     * hidden because ivLocation does that job. getLocation runs either way, so the base class can
     * ask for permission when it is missing.
     */
    private void initMap() {
        if (ContextCompat.checkSelfPermission((Context) mContext.get(), permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission((Context) mContext.get(), permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }
        getLocation();
    }

    /**
     * The position argument is not used; the new request replaces pushData and the camera moves to
     * its pickup point.
     */
    public void updatePosition(int position, BookingId data) {
        pushData = data;
        setDataForRequest();
    }

    /**
     * Answer from the request dialog. Text equal to "Yes" or "Si", in any case, accepts; any other
     * text, the empty string included, rejects. The presenter is rebuilt if onDestroyView has
     * already released it, and pushData must be set.
     */
    public void onButtonClick(int pos, String txt) {
        if (mapPresenter == null) {
            mapPresenter = new MapPresenterImpl(this, new MapInteractorImpl(RestClient.getRetrofitBuilder()));
        }
        if (txt.equalsIgnoreCase("Yes") || txt.equalsIgnoreCase("Si")) {
            mapPresenter.acceptRejectBooking(pushData.getId(), "1", "ACCEPTED", 0, 0);
        } else {
            mapPresenter.acceptRejectBooking(pushData.getId(), "9", "REJECTED_BY_DRIVER", 0, 0);
        }
    }

    /**
     * Binds a booking to the panel. It creates the BookingDataOrganizer that later clicks and
     * marker titles read, sets texts, visibilities and the proof button, then refills coordinates
     * and redraws the map.
     */
    private void setUserdata(ActiveBooking booking) {
        mBooking = booking;
        dataOrganizer = new BookingDataOrganizer(mBooking, true);

        // An empty second line falls back to the generic do-what-the-customer-wants text.
        if (dataOrganizer.getSecondLine().length() > 0) {
            tvWhereToGo.setText(dataOrganizer.getSecondLine());
        } else {
            tvWhereToGo.setText(getString(R.string.do_what_the_customer_wants));
        }

        if (marker == null && map != null && dataOrganizer.getMarker() != null) {
            map.addMarker(dataOrganizer.getMarker());
        }
        tvName.setText(dataOrganizer.getName());
        tvToDo.setText(dataOrganizer.getToDo());
        // For status 1 or 22 with booking type 2, 3 or 4, the business name is appended to the
        // to-do text; for example, status 1 with type 3 gives the to-do text followed by the
        // business name.
        if ((mBooking.getCurrentStatus() == 1 || mBooking.getCurrentStatus() == 22) && (mBooking.getBookingType() == 4 || mBooking.getBookingType() == 3 || mBooking.getBookingType() == 2)) {
            tvToDo.setText(getString(dataOrganizer.getToDo()) + " " + mBooking.getBusinessName());
        }

        ivSendAmt.setVisibility(dataOrganizer.isCanSendOrders() ? View.VISIBLE : View.INVISIBLE);
        tvCall.setVisibility(dataOrganizer.isCanCall() ? View.VISIBLE : View.GONE);
        if (dataOrganizer.isShowProof()) {
            // A switch on a null String throws NullPointerException, so a proof type must be
            // present whenever isShowProof is true; values other than CODE and PHOTO leave both
            // buttons as they are.
            switch (mBooking.getProofOfDeliveryType()) {
                case "CODE":
                    if (mBooking.getProofOfDelivery() != null && mBooking.getProofOfDelivery().length() > 0) {
                        ivProofCode.setBackground(getResources().getDrawable(R.drawable.bg_btn_success_code));
                        tvProofCode.setTextColor(getResources().getColor(R.color.white));
                    }
                    ivProofCode.setVisibility(View.VISIBLE);
                    ivPlay.setVisibility(View.GONE);
                    break;
                case "PHOTO":
                    ivProofPhoto.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            ivProofPhoto.setVisibility(View.GONE);
            ivProofCode.setVisibility(View.GONE);
        }

        tvTag.setVisibility(View.GONE);

        ivNextStatus.setVisibility(dataOrganizer.getVisibleChangePhase());
        // Longitude goes in before latitude, which matches every reader's get(1)/get(0) order.
        if (coordinates == null) {
            coordinates = new ArrayList();
        }
        coordinates.clear();
        if (dataOrganizer.getLocation() != null) {
            coordinates.add(dataOrganizer.getLocation().longitude);
            coordinates.add(dataOrganizer.getLocation().latitude);
        }
        setLocations();
        ivInfo.setVisibility(dataOrganizer.getVisibleDetail());
        tvInfo.setText(dataOrganizer.getDetailButtonText());
        zoomWithBounds(dataOrganizer.getLocation());
    }

    /**
     * Routes the UI by booking status. Statuses 1 to 4, 21 and 22 bind the booking and the ruler;
     * 5 opens checkout and closes the task's activities; any other value, 0 and 20 included, takes
     * the idle branch.
     */
    public void setUi(int status) {
        if (status == 1) {                // DRIVER ACCEPTED TO SERVE
            setUserdata(userdata.getActiveBooking());
            setPhaseRuler(status);
            // Tracking is bound to the booking id only if onLocationReceived has already created
            // locationTracking; otherwise its delayed runnable does the binding later.
            if (locationTracking != null) {
                locationTracking.startTracking(userdata.getActiveBooking().getId(), (HomeActivity) mContext.get());
            }
        } else if (status == 2) { // DRIVER ARRIVED AT A PICK UP LOCATION OR BUSINESS
            setUserdata(userdata.getActiveBooking());
            setPhaseRuler(status);
            ivLocation.setVisibility(View.GONE);
            ivInfo.setVisibility(View.VISIBLE);
            if (locationTracking != null) {
                locationTracking.startTracking(userdata.getActiveBooking().getId(), (HomeActivity) mContext.get());
            }
        } else if (status == 3) {    // DRIVER IS ON THE WAY TO DELIVER
            setUserdata(userdata.getActiveBooking());
            setPhaseRuler(status);
            ivLocation.setVisibility(View.VISIBLE);
            if (locationTracking != null) {
                locationTracking.startTracking(userdata.getActiveBooking().getId(), (HomeActivity) mContext.get());
            }
        } else if (status == 4) {    // DRIVER IS AT THE DELIVERY LOCATION
            // Unlike the other booking statuses, status 4 does not restart tracking.
            setUserdata(userdata.getActiveBooking());
            setPhaseRuler(status);
            ivInfo.setVisibility(View.VISIBLE);
            ivLocation.setVisibility(View.GONE);
        } else if (status == 5) {
            startActivity(CheckoutActivity.callingIntent(getContext()));
            getActivity().finishAffinity();
        } else if (status == 21 || status == 22) {
            setUserdata(userdata.getActiveBooking());
            setPhaseRuler(status);
            if (locationTracking != null) {
                locationTracking.startTracking(userdata.getActiveBooking().getId(), (HomeActivity) mContext.get());
            }
        } else {
            // Idle branch: hides the booking buttons and the cancel slider, keeps tracking without
            // a booking id, removes the target marker and centres on the driver when a fix is
            // known.
            ivInfo.setVisibility(View.GONE);
            ivSendAmt.setVisibility(View.GONE);
            stuButtonReversed.setVisibility(View.GONE);
            if (locationTracking != null) {
                locationTracking.startTracking(null, (HomeActivity) mContext.get());
            }
            if (marker != null) {
                marker.remove();
            }
            if (mLocation != null) {
                zoomToCurrentLocation(mLocation);
            }
        }
    }

    @Override
    public void updateStatus(ActiveBooking booking) {
        if (requestDialog != null) {
            requestDialog.dismiss();
        }
        userdata.setActiveBooking(booking);
        CommonData.saveUserData(userdata);
        if (booking == null) {
            return;
        }
        setUi(booking.getCurrentStatus());
    }

    /**
     * Request code 2 brings the result back to onActivityResult, which adds the entered amount to
     * the booking.
     */
    public void navigateToCalculator() {
        Intent intent = new Intent((Context) mContext.get(), CalculateFareActivity.class);
        intent.putExtra("booking_id", mBooking.getId());
        startActivityForResult(intent, 2);
    }

    @Override
    public void sendToWhere(int toWhere) {
        switch (toWhere) {
            case 1:
                navigateToCalculator();
                break;
            case 2:
                startActivity(new Intent(getContext(), dataOrganizer.getDetailActivity()));
                break;
        }

    }

    @Override
    public void updateData(LoginResponse loginResponse) {
        userdata = loginResponse;
        CommonData.saveUserData(userdata);
        setUi(loginResponse.getActiveBooking().getCurrentStatus());
    }

    /**
     * The pickup coordinates are read in the same longitude-then-latitude order, so the list needs
     * at least two entries.
     */
    private void setDataForRequest() {
        coordinates = pushData.getPickupCoordinates().getCoordinates();
        zoomWithBounds(new LatLng((double) coordinates.get(1), (double) coordinates.get(0)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSendAmt:
                mapPresenter.accessTokenLogin(1);
                break;
            case R.id.ivLocation:
                zoomToCurrentLocation(mLocation);
                break;
            case R.id.ivProofCode:
            case R.id.ivProofPhoto:
                // The proof screen opens only while no proof is recorded; once one exists the
                // click does nothing.
                if (userdata.getActiveBooking().getProofOfDelivery() == null || userdata.getActiveBooking().getProofOfDelivery().isEmpty()) {
                    startActivity(ProofDeliveryActivity.callingIntent(getContext(), mBooking.getProofOfDeliveryType()));
                }
                break;
            case R.id.ivMsg:
                openWhatsappChat((Context) mContext.get());
                break;
            case R.id.ivNextStatus:
                // Asks for confirmation before moving the booking on; the status and text sent are
                // the ones BookingDataOrganizer gives for the current booking.
                new ConfirmPhaseDialog.Builder(getActivity())
                        .setPhaseText(dataOrganizer.getConfirmPhaseText())
                        .setSpannableText(dataOrganizer.getSpannableText())
                        .setPositiveListener(getString(R.string.text_yes), new ConfirmPhaseDialog.ConfirmPhaseDialogInterface.OnClickListener() {

                            @Override
                            public void onClick() {
                                mapPresenter.updateStatus(mBooking.getId(), dataOrganizer.getNextStatus(), dataOrganizer.getNextStatusText());
                            }
                        })
                        .show();
                break;
            case R.id.tvCall:
                makeCall();
                break;
            case R.id.tvWhatToDo:
                startActivity(BookingStepsActivity.callingIntent(getContext()));
                break;
            case R.id.ivInfo:
                mapPresenter.accessTokenLogin(2);
                break;
            case R.id.ivPlay:
                MapUtil.startNavigation(dataOrganizer.getLocation(), getActivity());
                break;
            case R.id.tvReference:
                startActivity(AddressReferenceActivity.callingIntent(getContext()));
                break;
        }
    }

    /**
     * A null argument falls back to mLocation. When both are null, a toast explains the missing
     * fix and the last known location is requested; otherwise the camera jumps to zoom 15. The map
     * must be non-null.
     */
    private void zoomToCurrentLocation(Location location) {
        if (location == null) {
            if (mLocation == null) {
                Toast.makeText((Context) mContext.get(), "Obteniendo tu ubicación. Revisa si tienes activada tu ubicación y si tienes permisos de ubicación para esta app.", Toast.LENGTH_SHORT).show();
                requestLastKnownLocation();
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 15));
            }
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
        }
    }

    private void makeCall() {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + userdata.getActiveBooking().getCustomerMobile()));
        startActivity(intent);
    }

    private void openWhatsappChat(Context context) {
        try {
            // Strips "+" and spaces from the number before building the URI; for example "+1 234
            // 567" becomes "1234567".
            Uri uri = Uri.parse("whatsapp://send?phone=" + userdata.getActiveBooking().getCustomerMobile().replace("+", "").replace(" ", ""));
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.txt_whatsapp_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fits the camera around the target and the driver's last fix. It returns early without a
     * position, fix, map or context.
     */
    private void zoomWithBounds(LatLng position) {
        if (position == null || mLocation == null || map == null) {
            return;
        }
        if (mContext.get() == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(position);
        builder.include(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
        LatLngBounds bounds = builder.build();
        // A 5 dp padding converted to pixels: at a density of 2.0 this gives 10 px.
        int padding = (int) (5 * ((Context) mContext.get()).getResources().getDisplayMetrics().density); // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        // After one second, a map-loaded callback animates to the midpoint of the bounds at the
        // zoom MapUtil.getZoomLevel works out for them. Each call replaces any map-loaded callback
        // set before it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (map != null)
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            float density = ((Context) mContext.get()).getResources().getDisplayMetrics().density;
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(MapUtil.midPoint(builder.build().northeast.latitude, builder.build().northeast.longitude, builder.build().southwest.latitude, builder.build().southwest.longitude), MapUtil.getZoomLevel(builder.build().northeast, builder.build().southwest, density)));
                        }
                    });
            }
        }, 1000);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Held weakly and read through get(), so a detached fragment does not keep the activity
        // alive.
        mContext = new WeakReference(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && data != null) {
            String amt = data.getStringExtra("message");
            new CustomAlertDialog.Builder((Context) mContext.get()).setTitle(getString(R.string.title_order_requested)).setImageDrawable(R.mipmap.cash).setTitle(R.string.title_order_requested).setMessage(getString(R.string.amount_request).replace("**", amt)).setPositiveButton(getString(R.string.text_ok), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                @Override
                public void onClick() {

                }
            }).show();
            // Sums the two amounts as doubles; for example "10.5" plus "4.25" gives 14.75, which
            // DecimalUtil.twoDecimal then formats. A null or non-numeric value throws.
            String amount = String.valueOf(Double.parseDouble(mBooking.getRequestedAmount()) + Double.parseDouble(amt));
            amount = DecimalUtil.twoDecimal(Double.parseDouble(amount));
            // A new request resets the bid flag and records this amount as the most recent one.
            mBooking.setBidAccepted(false);
            mBooking.setRecentlyRequestedAmount(amt);
            mBooking.setRequestedAmount(amount);
        }
    }

    /**
     * Only writes a log line; the badge itself is left unchanged.
     */
    public void removeCounter() {
        Log.d("TAG", "Remove counter");
    }

    /**
     * A count of 0 hides the whole counter container; any other count shows it with that number.
     */
    public void updateCounter(int count) {
        if (count != 0) {
            rlCounter.setVisibility(View.VISIBLE);
            tvCounter.setVisibility(View.VISIBLE);
            tvCounter.setText(String.valueOf(count));
        } else {
            rlCounter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mContext != null) {
            mContext.clear();
        }
    }

    /**
     * Paints the five-step ruler. For phase n, each earlier step swaps its label for a check icon,
     * every step up to n gets the active circle and step n's label turns white. Phases 1, 20, 21
     * and 22 all light only the first step, and an unknown phase leaves the ruler cleared.
     */
    private void setPhaseRuler(int phase) {
        clearRuler();
        switch (phase) {
            case 1:
            case 20:
            case 21:
            case 22:
                llAccepted.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                tvAccepted.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                tvAccepted.setVisibility(View.GONE);
                ivAccepted.setVisibility(View.VISIBLE);
                llAccepted.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                llArrivedPickup.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                tvArrivedPickup.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                tvAccepted.setVisibility(View.GONE);
                ivAccepted.setVisibility(View.VISIBLE);
                llAccepted.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                tvArrivedPickup.setVisibility(View.GONE);
                ivArrivedPickup.setVisibility(View.VISIBLE);
                llArrivedPickup.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                llWayToDeliver.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                tvWayToDeliver.setTextColor(getResources().getColor(R.color.white));
                break;
            case 4:
                tvAccepted.setVisibility(View.GONE);
                ivAccepted.setVisibility(View.VISIBLE);
                llAccepted.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                tvArrivedPickup.setVisibility(View.GONE);
                ivArrivedPickup.setVisibility(View.VISIBLE);
                llArrivedPickup.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                tvWayToDeliver.setVisibility(View.GONE);
                ivWayToDeliver.setVisibility(View.VISIBLE);
                llWayToDeliver.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                llArrivedDelivery.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                tvArrivedDelivery.setTextColor(getResources().getColor(R.color.white));
                break;
            case 5:
                tvAccepted.setVisibility(View.GONE);
                ivAccepted.setVisibility(View.VISIBLE);
                llAccepted.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                tvArrivedPickup.setVisibility(View.GONE);
                ivArrivedPickup.setVisibility(View.VISIBLE);
                llArrivedPickup.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                tvWayToDeliver.setVisibility(View.GONE);
                ivWayToDeliver.setVisibility(View.VISIBLE);
                llWayToDeliver.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                tvArrivedDelivery.setVisibility(View.GONE);
                ivArrivedDelivery.setVisibility(View.VISIBLE);
                llArrivedDelivery.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                llCompleted.setBackground(getResources().getDrawable(R.drawable.circle_active_phase));
                tvCompleted.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Resets all five steps to inactive circles with labels shown and icons hidden, so
     * setPhaseRuler always starts from the same state.
     */
    private void clearRuler() {
        llAccepted.setBackground(getResources().getDrawable(R.drawable.circle_inactive_phase));
        llArrivedPickup.setBackground(getResources().getDrawable(R.drawable.circle_inactive_phase));
        llWayToDeliver.setBackground(getResources().getDrawable(R.drawable.circle_inactive_phase));
        llArrivedDelivery.setBackground(getResources().getDrawable(R.drawable.circle_inactive_phase));
        llCompleted.setBackground(getResources().getDrawable(R.drawable.circle_inactive_phase));
        tvAccepted.setVisibility(View.VISIBLE);
        tvArrivedPickup.setVisibility(View.VISIBLE);
        tvWayToDeliver.setVisibility(View.VISIBLE);
        tvArrivedDelivery.setVisibility(View.VISIBLE);
        tvCompleted.setVisibility(View.VISIBLE);
        ivAccepted.setVisibility(View.GONE);
        ivArrivedPickup.setVisibility(View.GONE);
        ivWayToDeliver.setVisibility(View.GONE);
        ivArrivedDelivery.setVisibility(View.GONE);
        ivCompleted.setVisibility(View.GONE);
    }

    /**
     * Runs map setup only when the map exists, the layout has been laid out and the fragment is
     * still added; isAdded blocks a late map callback after detach. It can run more than once,
     * since the layout listener keeps firing.
     */
    private void checkOnMapReady() {
        if (mapReady && layoutReady && isAdded()) {
            initMap();
            setLocations();
            // Continuous updates start only when DorriBexUtil.areAllPermissionsOn returns true;
            // otherwise initMap's getLocation is the only location request.
            if (DorriBexUtil.areAllPermissionsOn()) {
                requestContinuesLocation();
            }
        }
    }

}
