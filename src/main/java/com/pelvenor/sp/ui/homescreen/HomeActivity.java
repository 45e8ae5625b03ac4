/*
 * Hosts the driver's home screen: a three-tab bar and drawer items swap fragments into the
 * llContainer view, while user data, duty state and booking answers go through a HomePresenter
 * that reports back through the HomeView methods here. Going online first checks OTP validation,
 * GPS and location permissions, and updateDuty then, only while the activity is resumed, adds
 * booking-request listeners to the application's shared socket and starts DorriBex tracking. Going
 * offline drops those listeners. Each newBookingRequest payload becomes a system notification,
 * plus a dialog in the foreground or a saved copy in the background. On resume the current
 * location, permission and battery state are sent through SocketUtil.
 */
package com.pelvenor.sp.ui.homescreen;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorribex.lib.DorriBex;
import com.dorribex.lib.DorriBexTrackingMode;
import com.dorribex.lib.callback.DorriBexCallback;
import com.dorribex.lib.callback.DorriBexLocationCallback;
import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.DorriBexUser;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pelvenor.sp.MyApplication;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.BannerData;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.dialog.CancellationAlertDialog;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog;
import com.pelvenor.sp.ui.earnings.EarningsActivity2;
import com.pelvenor.sp.ui.homescreen.map.MapFragment;
import com.pelvenor.sp.ui.homescreen.map.NoActiveBookingFragment;
import com.pelvenor.sp.ui.homescreen.mobileverification.MobileVerificationActivity;
import com.pelvenor.sp.ui.homescreen.services.ServicesViewPagerFragment;
import com.pelvenor.sp.ui.homescreen.wallet.WalletFragment;
import com.pelvenor.sp.ui.notifications.NotificationFragment;
import com.pelvenor.sp.ui.onboarding.login.LogInActivity;
import com.pelvenor.sp.ui.profile.myprofile.MyProfileFragment;
import com.pelvenor.sp.ui.splash.SplashActivity;
import com.pelvenor.sp.ui.workbalance.WorkBalanceAvtivity;
import com.pelvenor.sp.util.CommonUtil;
import com.pelvenor.sp.util.DateUtils;
import com.pelvenor.sp.util.Foreground;
import com.pelvenor.sp.util.DorriBexUtil;
import com.pelvenor.sp.util.Log;
import com.pelvenor.sp.util.SocketUtil;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;

/**
 * CancellationListener is served by forwarding to the last map fragment, and UpdateProfileListener
 * has an empty body. Tabs, drawer items and booking callbacks all replace the same container, so
 * one content fragment shows at a time.
 */
public class HomeActivity extends BaseActivity implements HomeView, View.OnClickListener,
        MyProfileFragment.UpdateProfileListener, CancellationAlertDialog.CancellationListener {
    /**
     * Passed to requestPermissions with request code 411 when goToNotificationPermission asks for
     * notification access again.
     */
    private final String[] notifPermissions = {Manifest.permission.POST_NOTIFICATIONS};

    /**
     * The application's socket; this activity connects it and adds or removes listeners, but does
     * not disconnect it.
     */
    private Socket mSocket;

    /**
     * Delay then alternating vibrate/pause durations in milliseconds, set on the new_booking
     * channel, so only used from API 26.
     */
    private static final long[] NOTIFICATION_VIBRATION_PATTERN = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};

    private HomePresenter mHomePresenter;
    private ImageView ivOnduty;
    private LinearLayoutCompat llParent;
    private TabLayout tabLayout;

    /**
     * Set by the first back press and cleared by a Runnable posted 2000 ms later; a press while it
     * is set exits.
     */
    private boolean doubleBackToExitPressedOnce;
    private TextView tvNotifyCounter;
    private TextView tvNotifyCounterAtToolbar;
    private int i = 0;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Rebuilt on each home tab visit and on every duty change while resumed; nulled in onDestroy.
     */
    private HomeFragment homeFragment;
    /**
     * The last map built by the drawer's home item, reloadMap or callBookingMap; the notifications
     * item and onCancellationOkClicked call into it.
     */
    private MapFragment mapFragment;

    /**
     * createdAt and updatedAt come from setUserData; updatedAt is the end of the earnings date
     * range built in onClick.
     */
    private String createdAt;
    private String updatedAt;
    /**
     * Number of tabs built in onCreate; it must not exceed tabIcons' length, and setTabIcons and
     * the tab listener handle positions 0 to 2.
     */
    private int maxTabs = 3;
    private int notificationCount;

    /**
     * Indexed by tab position, matching the listener: 0 home, 1 booking map, 2 profile.
     */
    private int[] tabIcons = {
            R.drawable.ic_home_run,
            R.drawable.ic_gps,
            R.drawable.ic_user};

    /**
     * Kept so anonymous listeners can hand the activity itself to HomeFragment and DorriBexUtil.
     */
    private HomeActivity activity = this;
    /**
     * Guards onRequestPermissionsResult: setOnDuty sets it to true before checking permissions,
     * and each denial that shows the settings dialog clears it, so later results are ignored until
     * the next attempt to go online.
     */
    private boolean firstTimeAsk = true;
    /**
     * True between onResume and onPause; updateDuty swaps fragments and touches the socket only
     * while it is set, so a duty change that arrives while paused is only saved.
     */
    private boolean isActivityResumed = false;

    /**
     * Snapshot of the active booking taken once in onCreate, or "N/A" for each when there is none.
     */
    private String noteBookingID;
    private String noteBookingCliente;
    private String noteBookingCell;
    private String noteBookingFase;

    /**
     * Kept so checkWorkBalanceWarning doesn't open a second warning over one still showing.
     */
    private AlertDialog wbDialog;
    /**
     * Last LoginResponse delivered to setUserData; most methods reread CommonData instead of this
     * field.
     */
    private LoginResponse userData;

    /**
     * Created in onCreate, registered on the local broadcast manager in onResume, unregistered in
     * onPause and onDestroy.
     */
    private BroadcastReceiver notificationReceiver;

    /**
     * The socket listeners initNewRequestSocket added last. The socket is the application's, so only
     * these are taken off it again: before new ones are added, and at destroy.
     */
    private Emitter.Listener disconnectListener, connectListener, newBookingRequestListener;

    /**
     * Help center category id used both to load sections and to filter the articles opened in
     * showZendesk.
     */
    private static final Long DRIVER_CATEGORY = 360001607691L;

    /**
     * Order matters here: the presenter must exist before init() asks it for user data, tabs must
     * exist before icons and tints are applied, and checkInitialTab runs after the tab listener is
     * attached so its selection loads a fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The presenter gets this activity as its view; onAttach pairs with onDetach in onDestroy.
        mHomePresenter = new HomePresenterImpl(this, new HomeInteractorImpl(RestClient.getRetrofitBuilder()));
        mHomePresenter.onAttach();

        //Socket
        MyApplication app = (MyApplication) getApplication();
        mSocket = app.getSocket();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        init();

        tabLayout = findViewById(R.id.tabs);
        // Tabs are added bare; setTabIcons then gives each position its icon and label.
        for (int i = 0; i < maxTabs; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        setTabIcons();

        // Every tab is first tinted with the unselected colour, then the currently selected tab
        // gets the highlight colour.
        for (int i = 0; i < maxTabs; i++) {
            setIconColor(tabLayout.getTabAt(i), "#3F4D70");
        }
        setIconColor(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()), "#00B2E3");
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setIconColor(tab, "#00B2E3");
                tabLayout.setTabTextColors(Color.parseColor("#727272"), Color.parseColor("#00B2E3"));

                // Each selection builds a new fragment instance, so a tab's fragment state is not
                // kept across switches.
                switch (tab.getPosition()) {
                    case 0:
                        homeFragment = HomeFragment.newInstance(activity);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.llContainer, homeFragment)
                                .commit();
                        getBanners();
                        break;
                    // The booking map shows only for an active booking whose status text isn't
                    // COMPLETED; otherwise user data is refreshed through the presenter and the
                    // no-booking fragment shows.
                    case 1:
                        if (CommonData.getUserData().getActiveBooking() != null &&
                                !CommonData.getUserData().getActiveBooking().getStatusText().equals("COMPLETED")) {
                            callBookingMap(false);

                        } else {
                            mHomePresenter.onGetUserData();
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.llContainer, NoActiveBookingFragment.newInstance()).commit();
                        }
                        break;
                    case 2:
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.llContainer, MyProfileFragment.newInstance())
                                .commit();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setIconColor(tab, "#3F4D70");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only the home tab reacts to a reselect, reloading its fragment and banners;
                // reselecting the map or profile tab only retints it.
                setIconColor(tab, "#00B2E3");
                tabLayout.setTabTextColors(Color.parseColor("#727272"), Color.parseColor("#00B2E3"));
                switch (tab.getPosition()) {
                    case 0:
                        homeFragment = HomeFragment.newInstance(activity);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.llContainer, homeFragment)
                                .commit();
                        getBanners();
                        break;
                }
            }
        });
        setToolbar("");
        LoginResponse myUserData = CommonData.getUserData();

        // These snapshot fields are read once here and don't follow later booking changes stored
        // in CommonData.
        if (myUserData.getActiveBooking() != null) {
            noteBookingID = Integer.toString(myUserData.getActiveBooking().getBookingNumericId());
            noteBookingCliente = myUserData.getActiveBooking().getCustomerName();
            noteBookingCell = myUserData.getActiveBooking().getCustomerMobile();
            noteBookingFase = myUserData.getActiveBooking().getStatusText();

        } else { //data null, send default data N/A
            noteBookingID = "N/A";
            noteBookingCliente = "N/A";
            noteBookingCell = "N/A";
            noteBookingFase = "N/A";
        }

        // Handles only broadcasts whose notificationType is NEW_MESSAGE in any case, passing the
        // counter extra (0 when absent) to onPushRecieved; intents without extras are ignored.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();

                if (extras != null) {
                    String notificationType = extras.getString("notificationType", "");
                    if (notificationType.equalsIgnoreCase("NEW_MESSAGE")) {
                        int counter = intent.getIntExtra("counter", 0);
                        onPushRecieved(counter);
                    }
                }
            }
        };

        try {
            // Intents carrying an isPush extra skip BaseActivity's applyNotificationData; an
            // exception from it is printed and swallowed so onCreate continues.
            if (getIntent() != null && !getIntent().hasExtra("isPush")) {
                super.applyNotificationData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //-- In-App Notification --//
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("inapp", "").equals("YES")) {
            Bundle params = new Bundle();
            firebaseAnalytics.logEvent("TriggerInApp", params);
        }

        //NEW BOOKING REQUEST SOCKET
        if (CommonData.getUserData().isOnDutyFlag()) {
            initNewRequestSocket();
            if (CommonUtil.hasToShowEarnings(myUserData)) {
                checkWorkBalanceWarning(myUserData);
            }
        }

        // Only logs whether the instance id lookup succeeded; the token itself isn't read here.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TOKEN_FCM", "getInstanceId failed");
                            return;
                        }
                        Log.d("TOKEN_FCM", "getInstanceId succeeded");
                    }
                });

        // Check initial tab
        checkInitialTab();

        // Opens mobile verification on top when the driver's OTP isn't validated yet.
        checkOtpValidation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mHomePresenter.onDetach();

        homeFragment = null;
        mapFragment = null;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);

        // Takes off only this activity's recorded listeners; the socket stays with the
        // application.
        removeSocketListeners();
    }

    /**
     * Warns only for a balance strictly below -10: -11 shows the dialog, -10 doesn't. The positive
     * button opens the work balance screen through goTo("workbalance"); cancel only closes.
     */
    private void checkWorkBalanceWarning(LoginResponse userData) {
        if (userData.getDriver().getWorkBalance() < -10) {
            // Skips when an earlier warning is still showing; show()'s result is kept so the next
            // call can check it.
            if (wbDialog == null || !wbDialog.isShowing())
                wbDialog = new CustomAlertDialog.Builder(this)
                        .setCancelable(true)
                        .setTitle(getString(R.string.txt_work_balance))
                        .setMessage(getString(R.string.txt_work_balance_warning))
                        .setPositiveButton(getString(R.string.txt_go_to_recharge), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick() {
                                goTo("workbalance");
                            }
                        })
                        .setNegativeButton(getString(R.string.text_cancel), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick() {

                            }
                        }).show();
        }
    }

    /**
     * Without a saved location the banners are requested for coordinates 0, 0.
     */
    private void getBanners() {
        if (CommonData.getLocation() != null) {
            mHomePresenter.getBanners(CommonData.getLocation().getLatitude(), CommonData.getLocation().getLongitude());
        } else {
            mHomePresenter.getBanners(0, 0);
        }
    }

    /**
     * Selecting tab 0 goes through the tab listener, which loads HomeFragment and banners.
     */
    public void goToHome() {
        tabLayout.getTabAt(0).select();
    }

    /**
     * Unlike callBookingMap, this passes a third argument true and skips the state checks; the new
     * map is kept in mapFragment and added without a tag.
     */
    public void reloadMap() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.llContainer, mapFragment = MapFragment.newInstance(CommonData.getUserData(), false, true))
                .commit();
    }

    /**
     * Posts the booking notification, then shows the in-app dialog when the app is in the
     * foreground, or saves the map for later otherwise. Both PendingIntents open SplashActivity
     * with the booking bundle; the Accept action adds action=YES.
     */
    public void showNotification(HashMap map, Bundle data) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Sound URI built from the package name and raw resource id; used by the channel from API
        // 26 and by the builder below that.
        Uri ring = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.bookingrequest);
        Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);

        resultIntent.putExtra("data", data);
        // NEW_TASK with CLEAR_TASK starts SplashActivity in a fresh task, dropping this activity
        // and the rest of the stack.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 here and 1 for the Accept action keep the two PendingIntents apart.
        // Extras aren't compared, so with equal codes the second would reuse the first; the update
        // flag puts this booking's extras into the one a previous booking made.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only from API 26; a channel's sound and vibration are fixed when it is
        // first created, so these settings take effect only the first time the new_booking id is
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel;
            String channelId = "new_booking";
            CharSequence channelName = getString(R.string.notification_channel_default);
            String channelDescription = getString(R.string.notification_channel_description_default);
            int notificationImportance = NotificationManager.IMPORTANCE_HIGH;

            // USAGE_NOTIFICATION attributes go with the custom sound set on the channel.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            notificationChannel = new NotificationChannel(channelId, channelName, notificationImportance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(ring, audioAttributes);
            notificationChannel.setVibrationPattern(NOTIFICATION_VIBRATION_PATTERN);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }


        Intent resultIntentInner = new Intent(getApplicationContext(), SplashActivity.class);
        resultIntentInner.putExtra("data", data);
        resultIntentInner.putExtra("action", "YES");
        resultIntentInner.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent resultPendingIntentInner = PendingIntent.getActivity(this, 1, resultIntentInner, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "new_booking";
        // The same id every time, so each new booking notification replaces the one before instead
        // of stacking.
        int NOTIFICATION_ID = 0;

        // The builder's sound, defaults and priority apply only below API 26; from 26 the
        // channel's settings decide.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("New Booking"))
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("New Booking")
                        .setContentIntent(resultPendingIntent)
                        .setSound(ring)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .addAction(R.mipmap.ic_send, getString(R.string.txt_accept), resultPendingIntentInner)
                        .setChannelId(CHANNEL_ID);

        Notification notification = mBuilder.build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);

        if (Foreground.get(getApplication()).isForeground()) {
            //If we are in the foreground we show the dialog
            showNotificationDialog(data);
        } else {
            //If we are in background we save the notification into SharedPreferences in case the user takes some action over it later on
            CommonData.saveNotification(map);
        }
    }

    /**
     * Connects and joins the driver's room, then turns each newBookingRequest payload into a
     * notification. on() adds listeners rather than replacing them, so the ones added by an earlier
     * call are taken off first. removeNewRequestSocket drops all newBookingRequest listeners at once.
     */
    public void initNewRequestSocket() {
        // Without a logged-in user only this connect happens; no listeners are added and no room
        // is joined.
        mSocket.connect();

        if (CommonData.getUserData() != null) {
            // Listeners from an earlier call are taken off first, so updateDuty can call this
            // again without doubling the notifications per request.
            removeSocketListeners();

            // Each listener is stored in its field as it is added, so removeSocketListeners can
            // take off exactly this instance.
            mSocket.on(Socket.EVENT_DISCONNECT, disconnectListener = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("CHAT ROOM DISCONNECT", "DISCONNECTED");
                }
            });

            mSocket.on(Socket.EVENT_CONNECT, connectListener = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Connecting driver " + CommonData.getUserData().getId(), "CONNECTED");
                }
            });

            // Emits join with the driver's id; the acknowledgement is only logged.
            mSocket.emit("join", CommonData.getUserData().getId(), new Ack() {
                @Override
                public void call(Object... args) {
                    Log.e("NEW BOOKING REQUEST CONNECTED", "CONNECTED");
                }
            });

            mSocket.on("newBookingRequest", newBookingRequestListener = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    Log.e("NEW BOOKING REQUEST", "CONNECTED");

                    // Socket callbacks arrive off the main thread, so the payload is handled on
                    // the UI thread, where showNotification may open a dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first argument is cast to a JSONObject and converted by
                            // CommonUtil.toMap; each value is copied into the Bundle as a String
                            // under its key.
                            JSONObject payload = (JSONObject) args[0];

                            try {
                                HashMap map = CommonUtil.toMap(payload);
                                Bundle data = new Bundle();
                                Set<String> keys = map.keySet();

                                for (String key : keys) {
                                    data.putString(key, (String) map.get(key));
                                }

                                // Written after the copy, so it overrides any notificationType the
                                // payload carried, in both the Bundle and the map.
                                data.putString("notificationType", "NEW_BOOKING_REQUEST");
                                map.put("notificationType", "NEW_BOOKING_REQUEST");
                                showNotification(map, data);
                            } catch (JSONException js) {
                                js.printStackTrace();
                            }
                        }
                    });
                }
            });

            mSocket.connect();
        }
    }

    /**
     * Same flow as initNewRequestSocket, but payloads are tagged RE_ASSIGN_BOOKING. These
     * listeners aren't stored, so removeSocketListeners leaves them on, while
     * removeNewRequestSocket's off("newBookingRequest") removes this one with every other listener
     * for that event.
     */
    public void initReAssignSocket() {
        mSocket.connect();

        if (CommonData.getUserData() != null) {
            mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("CHAT ROOM DISCONNECT", "DISCONNECTED");
                }
            });

            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Connecting driver " + CommonData.getUserData().getId(), "CONNECTED");
                }
            });


            mSocket.emit("join", CommonData.getUserData().getId(), new Ack() {
                @Override
                public void call(Object... args) {
                    Log.e("NEW BOOKING REQUEST CONNECTED", "CONNECTED");
                }
            });


            mSocket.on("newBookingRequest", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    Log.e("NEW BOOKING REQUEST", "CONNECTED");

                    HomeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject payload = (JSONObject) args[0];

                            try {
                                HashMap map = CommonUtil.toMap(payload);
                                Bundle data = new Bundle();
                                Set<String> keys = map.keySet();

                                for (String key : keys) {
                                    data.putString(key, (String) map.get(key));
                                }

                                data.putString("notificationType", "RE_ASSIGN_BOOKING");
                                map.put("notificationType", "RE_ASSIGN_BOOKING");
                                showNotification(map, data);
                            } catch (JSONException js) {
                                js.printStackTrace();
                            }
                        }
                    });
                }
            });

            mSocket.connect();
        }
    }

    /**
     * off with only an event name drops every newBookingRequest listener on the shared socket,
     * whoever added it; the connect and disconnect listeners stay.
     */
    public void removeNewRequestSocket() {
        if (CommonData.getUserData() != null) {
            mSocket.off("newBookingRequest");
        }
    }

    /**
     * Takes off just the listeners initNewRequestSocket added last, leaving those of the rest of
     * the app.
     */
    private void removeSocketListeners() {
        // All three fields are set together in initNewRequestSocket, so checking one tells whether
        // any were added.
        if (newBookingRequestListener != null) {
            mSocket.off(Socket.EVENT_DISCONNECT, disconnectListener);
            mSocket.off(Socket.EVENT_CONNECT, connectListener);
            mSocket.off("newBookingRequest", newBookingRequestListener);
        }
    }

    @Override
    public void setToolbar(String title) {
        // Only the title is applied, and layouts without tvTitle simply drop it.
        AppCompatTextView tvTitle = findViewById(R.id.tvTitle);
        AppCompatImageView btnBack = findViewById(R.id.btnBack);
        //Set Title
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * Positions 0, 1 and 2 get the tab1, tab2 and tab4 labels; the icon comes from tabIcons by the
     * same index.
     */
    private void setTabIcons() {
        for (int i = 0; i < maxTabs; i++) {
            tabLayout.getTabAt(i).setIcon(tabIcons[i]);
            switch (i) {
                case 0:
                    tabLayout.getTabAt(i).setText(getString(R.string.tab1));
                    break;
                case 1:
                    tabLayout.getTabAt(i).setText(getString(R.string.tab2));
                    break;
                case 2:
                    tabLayout.getTabAt(i).setText(getString(R.string.tab4));
                    break;
            }
        }
    }

    /**
     * SRC_IN repaints the icon in the given colour while keeping its shape; the tab must already
     * have an icon, so setTabIcons has to run first.
     */
    private void setIconColor(TabLayout.Tab tab, String color) {
        tab.getIcon().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * The presenter answers through setUserData, which also looks up the counter views and applies
     * the stored duty state.
     */
    private void init() {
        llParent = findViewById(R.id.llParent);

        ivOnduty = findViewById(R.id.ivOnduty);

        mHomePresenter.onGetUserData();
    }

    /**
     * Dispatches drawer and toolbar items by view id; goTo also routes its profile and earnings
     * entries here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivOnduty:
                // The duty icon's tag must hold a Boolean; it goes straight to the presenter.
                mHomePresenter.setOnDuty((Boolean) ivOnduty.getTag());
                break;

            case R.id.tvHome:
                setToolbar("");
                // Tagged select_service_fragment, the tag onPushRecieved looks up to update the
                // message counter.
                mapFragment = MapFragment.newInstance(CommonData.getUserData(), false);

                changeFragment(mapFragment, "select_service_fragment");
                break;

            case R.id.tvMyBookings:
                setToolbar(getString(R.string.services));
                changeFragment(ServicesViewPagerFragment.newInstance(), "services_fragment");
                break;

            case R.id.tvWallet:
                showDriverWallet();
                break;

            case R.id.imgProfile:
                setToolbar(getString(R.string.title_my_profile));
                changeFragment(MyProfileFragment.newInstance(), "my_profile_fragment");

                break;

            // Builds a one-year window ending at updatedAt: the time is converted to local,
            // parsed, moved back one calendar year and formatted again as createdAt. If parsing
            // fails, the extra is an empty string.
            case R.id.tvEarnings:
                String newCreatedAt = "";
                String to = DateUtils.getInstance().convertToLocal(updatedAt);
                // The pattern quotes Z as a literal, so parse and format both use the device's
                // default zone and the round trip shifts only the year.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" + ".SSS" + "'Z'");
                try {
                    Date date = inputFormat.parse(to);
                    Calendar newCalendar = Calendar.getInstance();
                    newCalendar.clear();
                    newCalendar.setTime(date);
                    newCalendar.add(Calendar.YEAR, -1);
                    newCreatedAt = inputFormat.format(newCalendar.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(HomeActivity.this, EarningsActivity2.class);
                intent.putExtra("createdAt", newCreatedAt);
                startActivity(intent);
                break;

            case R.id.tvHelp:
                showZendesk();

                break;

            case R.id.tvNotifications:
                // The counter views are looked up in setUserData, so this item relies on that
                // having run.
                tvNotifyCounter.setVisibility(View.GONE);
                tvNotifyCounterAtToolbar.setVisibility(View.GONE);

                if (mapFragment != null)
                    mapFragment.removeCounter();
                setToolbar(getString(R.string.title_notifications));
                changeFragment(NotificationFragment.newInstance(), "notif_fragment");


                break;

            // Yes drops the booking request listeners before the presenter logs out; No only
            // closes the dialog.
            case R.id.tvLogout:
                CustomAlertDialog.Builder alert = new CustomAlertDialog.Builder(this);

                alert.setTitle(getString(R.string.logout))
                        .setMessage(getString(R.string.confirmation_msg_logout))
                        .setPositiveButton(getString(R.string.text_yes), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick() {
                                removeNewRequestSocket();
                                mHomePresenter.onLogoutClicked();
                            }
                        }).setNegativeButton(getString(R.string.text_no), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {

                    }
                }).show();
                break;
        }
    }

    /**
     * The same confirmation as the drawer's logout item, for callers outside onClick.
     */
    public void logout() {
        CustomAlertDialog.Builder alert = new CustomAlertDialog.Builder(this);

        alert.setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.confirmation_msg_logout))
                .setPositiveButton(getString(R.string.text_yes), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                        removeNewRequestSocket();
                        mHomePresenter.onLogoutClicked();
                    }
                }).setNegativeButton(getString(R.string.text_no), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick() {

            }
        }).show();
    }

    /**
     * The argument is the current duty state, so false means going online. That path needs a
     * validated OTP (otherwise verification opens) and starts DorriBex's permission check. If the
     * stored flag is off, GPS is off and permissions are granted, a non-cancelable dialog sends
     * the driver to settings. Otherwise the presenter is called only when permissions are granted.
     * Going offline goes to the presenter with no checks.
     */
    public void setOnDuty(boolean onDuty) {
        if (!onDuty) { // trying to go online
            if (CommonData.getUserData().getDriver().isValidatedOTP()) {
                DorriBexUtil.checkPermissionsDorribex(this);
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                final boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // Reset on each attempt so onRequestPermissionsResult handles the results this
                // attempt produces.
                firstTimeAsk = true;

                // With location permission missing neither branch reaches the presenter, so the
                // driver stays offline until a later call.
                if (!CommonData.getUserData().isOnDutyFlag() && !statusOfGPS && checkOperativePermissions()) {
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);

                    builder.setMessage(R.string.msg_allow_location_settings_force_gps);
                    builder.setTitle(R.string.heading_permission_required);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ir a Ajustes", new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            if (!statusOfGPS) {
                                HomeActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            } else {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", HomeActivity.this.getPackageName(), null));
                                HomeActivity.this.startActivity(intent);
                            }
                        }
                    }).show();
                } else if (checkOperativePermissions())
                    mHomePresenter.setOnDuty(onDuty);
            } else checkOtpValidation();
        } else { // trying to go offline
            mHomePresenter.setOnDuty(onDuty);
        }
    }

    /**
     * Routes named actions; an unknown name does nothing. services and wallet dim the tab bar
     * through setTabLayoutDisable because their content isn't one of the tabs.
     */
    public void goTo(String tab) {
        switch (tab) {
            case "services":
                setTabLayoutDisable();
                changeFragment(ServicesViewPagerFragment.newInstance(), "services_fragment");
                break;

            case "wallet":
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.llContainer, WalletFragment.newInstance(this, false))
                        .commit();
                setTabLayoutDisable();
                break;

            case "guide":
                showZendesk();
                break;
            case "notifications":
                goToNotificationPermission();
                break;
            case "workbalance":
                startActivity(new Intent(this, WorkBalanceAvtivity.class));
                break;
            // The drawer's items do these; onClick reads only the view's id.
            case "profile":
                onClick(findViewById(R.id.imgProfile));
                break;
            case "earnings":
                onClick(findViewById(R.id.tvEarnings));
                break;
        }
    }

    /**
     * Does nothing when notifications are already active. From API 33, a missing permission is
     * requested again only when a rationale is due; otherwise, as on older versions with no
     * runtime permission, the app's notification settings open.
     */
    private void goToNotificationPermission() {

        if (!CommonUtil.isNotificationsActive(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    // El permiso ya ha sido concedido
                    Log.e("Picker Driver", "PERMISSION_GRANTED");
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        requestPermissions(notifPermissions, 411);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        startActivity(intent);
                    }


                }

            } else {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
            }
        }
    }


    /**
     * Dims the home icon and turns the indicator red so no tab looks active; a later tab selection
     * restores icon and text colours, but the indicator stays red.
     */
    private void setTabLayoutDisable() {
        setIconColor(tabLayout.getTabAt(0), "#3C4257");
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FF0000"));
        tabLayout.setTabTextColors(Color.parseColor("#727272"), Color.parseColor("#3C4257"));
    }

    /**
     * Skips the transaction when a fragment with this tag is already visible, so tapping the same
     * item twice doesn't rebuild it; otherwise it replaces the container under the tag with a
     * fade.
     */
    public void changeFragment(Fragment fragment, String tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag) != null && getSupportFragmentManager().findFragmentByTag(tag).isVisible()) {
            Log.e("HOME_ACTIVITY", tag + " fragment is currently opened");
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.llContainer, fragment, tag)
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();

        }
    }

    @Override
    public void updateProfile() {
    }

    /**
     * Finishes this activity so going back from login doesn't return here.
     */
    @Override
    public void navigateToLoginScreen() {
        startActivity(LogInActivity.callingIntent(this));
        finish();
    }

    /**
     * RESULT_OK is -1, so the two checks never both match. 1003 with RESULT_OK refreshes user
     * data; a result code of 1 clears required user data, then opens login for 1002 or finishes
     * for 1003.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1003) {
            mHomePresenter.onGetUserData();
        }

        if (resultCode == 1) {
            mHomePresenter.clearUserDataRequired();
            if (requestCode == 1002) {
                navigateToLoginScreen();
            }
            if (requestCode == 1003) {
                finish();
            }
        }
    }

    /**
     * Called by the presenter with fresh user data; it finishes with updateDuty(..., false), which
     * reapplies the received duty flag.
     */
    @Override
    public void setUserData(LoginResponse loginResponse) {
        userData = loginResponse;
        createdAt = loginResponse.getCreatedAt();
        updatedAt = loginResponse.getUpdatedAt();
        tvNotifyCounter = findViewById(R.id.tvNotifyCounter);
        tvNotifyCounterAtToolbar = findViewById(R.id.tvNotifyCounterAtToolbar);
        notificationCount = loginResponse.getNotificationCount();
        updateDuty(loginResponse.isOnDutyFlag(), false);
    }

    /**
     * The flag is saved to CommonData first, so it holds even when paused. While resumed, on duty
     * reloads home, banners, the booking request listeners and DorriBex tracking; off duty reloads
     * home and drops every newBookingRequest listener.
     */
    @Override
    public void updateDuty(boolean isDutyOn, boolean manualOnDuty) {
        LoginResponse userData = CommonData.getUserData();
        userData.setOnDutyFlag(isDutyOn);
        CommonData.saveUserData(userData);
        if (isDutyOn) {
            if (isActivityResumed) {
                homeFragment = HomeFragment.newInstance(activity);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.llContainer, homeFragment)
                        .commit();
                getBanners();

                // Socket for new request booking is initialized
                initNewRequestSocket();
                activateDorribexTracking();
            }
        } else {
            if (isActivityResumed) {
                getSupportFragmentManager().beginTransaction().replace(R.id.llContainer, HomeFragment.newInstance(activity)).commit();
                removeNewRequestSocket();
            }
        }

    }

    /**
     * Yes or Si in any case accepts with "1" and ACCEPTED; every other answer rejects with "9" and
     * REJECTED_BY_DRIVER. The presenter is built here if none exists yet.
     */
    public void onAcceptRejectBooking(String bookingId, String answer) {

        if (mHomePresenter == null)
            mHomePresenter = new HomePresenterImpl(this, new HomeInteractorImpl(RestClient.getRetrofitBuilder()));

        if (answer.equalsIgnoreCase("Yes") || answer.equalsIgnoreCase("Si"))
            mHomePresenter.acceptRejectBooking(bookingId, "1", "ACCEPTED", 0, 0);
        else {
            mHomePresenter.acceptRejectBooking(bookingId, "9", "REJECTED_BY_DRIVER", 0, 0);
        }
    }

    /**
     * With a booking already stored, the returned booking's id is compared with the requested one.
     * A different id shows the reorder dialog, whose Aceptar restarts from SplashActivity and
     * clears the task stack; the same id only shows the batch dialog. With no stored booking, the
     * returned one is saved and the map opens.
     */
    @Override
    public void updateStatus(ActiveBooking activeBooking, String requestedBookingId) {
        LoginResponse userData = CommonData.getUserData();
        if (userData != null && userData.getActiveBooking() != null) {
            if (!activeBooking.getId().equalsIgnoreCase(requestedBookingId)) {
                new CustomAlertDialog.Builder(this)
                        .setTitle(getString(R.string.txt_reorder_booking))
                        .setMessage(getString(R.string.description_reorder_booking))
                        .setCancelable(false)
                        .setPositiveButton("Aceptar", new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick() {
                                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                                startActivity(intent);
                                finishAffinity();
                            }
                        })
                        .show();
            } else {
                new CustomAlertDialog.Builder(this)
                        .setTitle(getString(R.string.txt_booking_on_batch))
                        .setMessage(getString(R.string.description_booking_on_batch))
                        .setCancelable(false)
                        .setPositiveButton("Aceptar", new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick() {
                            }
                        })
                        .show();
            }
        } else {
            userData.setActiveBooking(activeBooking);
            CommonData.saveUserData(userData);
            callBookingMap(false);
        }
    }

    /**
     * Skips the transaction when the activity is finishing, destroyed or has saved its state,
     * since commit() after state is saved throws IllegalStateException. The map is added without a
     * tag, so onPushRecieved's lookup doesn't find it.
     */
    public void callBookingMap(boolean hidePickUpMarker) {
        if (!isFinishing() && !this.isDestroyed() && !getSupportFragmentManager().isStateSaved())
            getSupportFragmentManager().beginTransaction().replace(R.id.llContainer, mapFragment = MapFragment.newInstance(CommonData.getUserData(), hidePickUpMarker)).commit();
    }

    public MapFragment getMapFragment() {
        return mapFragment;
    }

    @Override
    public void showBanners(BannerData bannerData) {
    }

    /**
     * Drivers tagged THIRD_PARTY_DRIVER in any case get no dialog. Others get the wallet edit
     * dialog with the keyboard forced open; confirming sends whatever CommonData.getWallet holds
     * at that moment and toggles the keyboard again.
     */
    public void showDriverWallet() {
        LoginResponse userData = CommonData.getUserData();
        if (userData.getDriver().getTag() == null || !userData.getDriver().getTag().equalsIgnoreCase("THIRD_PARTY_DRIVER")) {
            new CustomAlertDialog.Builder(this)
                    .setTitle(getString(R.string.txt_wallet))
                    .setMessage(getString(R.string.txt_enter_amount))
                    .setPositiveButton("Actualizar Saldo", new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            double walletVal = CommonData.getWallet();
                            mHomePresenter.editWallet(walletVal);
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    }).showEditWallet();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * The first press only arms the flag and shows a toast; a second press within 2000 ms runs the
     * normal back action. The Handler is built on the main thread, so the reset runs there.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        // We show a toast in case the users attemps to tap again the back buttons.
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Only a MapFragment added under select_service_fragment by the drawer's home item gets the
     * counter; maps from tabs, reloadMap or callBookingMap have no tag and are skipped.
     */
    public void onPushRecieved(int counter) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("select_service_fragment");
        if (currentFragment instanceof MapFragment) {
            ((MapFragment) currentFragment).updateCounter(counter);
        }
    }

    /**
     * Same rule as the map tab: a booking that isn't COMPLETED opens tab 1, anything else opens
     * home.
     */
    private void checkInitialTab() {
        if (CommonData.getUserData().getActiveBooking() != null && !CommonData.getUserData().getActiveBooking().getStatusText().equals("COMPLETED")) {
            tabLayout.getTabAt(1).select();
        } else {
            goToHome();
        }
    }

    @Override
    public void onCancellationOkClicked(String bookingId) {
        // mapFragment is the map last shown (drawer, map tab, accepted or reloaded booking).
        mapFragment.confirmCancelBooking(bookingId);
    }


    /**
     * Acts only while firstTimeAsk is set. On API 29 and above, a denial with no rationale due, or
     * a background denial, shows a dialog leading to app settings and reports the permission
     * state; any such denial then calls the presenter's setOnDuty(true), the same call setOnDuty's
     * offline path makes. Below 29, denials are ignored. A background grant reruns
     * setOnDuty(false), the going-online path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (firstTimeAsk) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            // user denied flagging NEVER ASK AGAIN, direct them to the app settings
                            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
                            builder.setMessage(R.string.msg_allow_location_settings_force_gps);
                            builder.setTitle(R.string.heading_permission_required);
                            builder.setCancelable(false);
                            builder.setPositiveButton(getString(R.string.text_ok), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick() {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            }).show();

                            // Cleared so the remaining results of this batch, and later callbacks
                            // until the next setOnDuty, are ignored instead of stacking dialogs.
                            firstTimeAsk = false;
                            sendLocationPermissions(false, false);

                        } else if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission)) {
                            // user denied background location WITHOUT never ask again
                            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
                            builder.setMessage(R.string.msg_allow_location_settings_force_gps);
                            builder.setTitle(R.string.heading_permission_required);
                            builder.setCancelable(false);
                            builder.setPositiveButton(getString(R.string.text_ok), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick() {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            }).show();

                            firstTimeAsk = false;
                            sendLocationPermissions(true, false);
                        }

                        mHomePresenter.setOnDuty(true);
                    }

                } else if (grantResult == PackageManager.PERMISSION_GRANTED && Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    // Foreground location was granted, ask for background location next
                    DorriBexUtil.checkBackgroundPermission(this);
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED && Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission)) {
                    // Retries going online now that background location is granted.
                    setOnDuty(false);
                }
            }
        }
    }


    /**
     * If connecting the DorriBex user fails, a new user is created and tracking starts from it
     * instead; a second failure is dropped. Mock locations are allowed only on the connect path.
     */
    private void activateDorribexTracking() {
        DorriBexUtil.connectUser(this, new DorriBexCallback() {

            @Override
            public void onSuccess(DorriBexUser user) {
                // The DorriBex user id is saved before tracking starts, on both the connect and
                // the create path.
                CommonData.saveDorriBexId(user.getUserId());
                DorriBex.allowMockLocation(true);
                DorriBexUtil.startTracking(activity);
                DorriBexUtil.setDescription(getApplicationContext());
            }

            @Override
            public void onFailure(DorriBexError e) {
                DorriBexUtil.createUser(getApplicationContext(), new DorriBexCallback() {
                    @Override
                    public void onSuccess(DorriBexUser user) {
                        CommonData.saveDorriBexId(user.getUserId());
                        DorriBexUtil.startTracking(activity);
                        DorriBexUtil.setDescription(getApplicationContext());
                    }

                    @Override
                    public void onFailure(DorriBexError e) {
                    }
                });
            }
        });
    }

    /**
     * Each call replaces the Zendesk identity with the current user's name, last name and email.
     * The help center opens only after the category's sections load; on error nothing opens.
     */
    private void showZendesk() {

        // Set up identity
        Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(CommonData.getUserData().getName() + " " + CommonData.getUserData().getLastName())
                .withEmailIdentifier(CommonData.getUserData().getEmail())
                .build();

        Zendesk.INSTANCE.setIdentity(identity);


        // Open the help center for the driver category once its sections are loaded
        Support.INSTANCE.provider().helpCenterProvider().getSections(DRIVER_CATEGORY, new ZendeskCallback() {
            @Override
            public void onSuccess(Object sections) {
                HelpCenterActivity.builder()
                        .withArticlesForCategoryIds(DRIVER_CATEGORY)
                        .show(HomeActivity.this);
            }

            @Override
            public void onError(ErrorResponse apiError) {
            }
        });
    }

    /**
     * isActivityResumed is set first, so updateDuty callbacks from now on can swap fragments. When
     * every DorriBex permission is on, a high-accuracy fix is requested; on success it is saved
     * and sent with sendLocationPermissions(true, true). Failures are not acted on.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isActivityResumed = true;

        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("notification_received"));

        CommonData.getUserData();

        if (DorriBexUtil.areAllPermissionsOn()) {
            //Get current location to release order, the response is a location object
            DorriBex.getCurrentLocation(DorriBexTrackingMode.DesiredAccuracy.HIGH, 100, new DorriBexLocationCallback() {
                @Override
                public void location(Location location) {
                    CommonData.saveLocation(location);
                    sendLocationPermissions(true, true);
                }

                @Override
                public void onFailure(DorriBexError dorriBexError) {
                    dorriBexError.getCode();
                    dorriBexError.getMessage();
                }
            });
        }
    }

    /**
     * The permission that counts depends on the API level: background location from 29, fine
     * location from 23 to 28, and none below 23, where permissions are granted at install.
     */
    private boolean checkOperativePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }


    /**
     * Sends the last known location together with the location permission state,
     * battery percentage, charging status and battery optimization state.
     */
    private void sendLocationPermissions(boolean backgroundGranted, boolean foregroundGranted) {
        // The coordinates stay 0, 0 when no location is saved.
        Double lat = 0.0;
        Double lon = 0.0;

        if (CommonData.getLocation() != null) {
            lat = CommonData.getLocation().getLatitude();
            lon = CommonData.getLocation().getLongitude();
        }

        int batteryPercent = 0;
        // Starts at 1, then replaced by EXTRA_STATUS, which reads -1 when the intent lacks it.
        int chargingStatus = 1;

        try {
            // A null receiver returns the sticky battery broadcast without registering anything;
            // if none is available, the getIntExtra call throws and both battery values keep their
            // defaults.
            Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

            chargingStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Integer percent: level 45 of scale 50 gives 90. A scale of 0 throws after
            // chargingStatus was already set, so only batteryPercent keeps its default.
            batteryPercent = level * 100 / scale;
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        boolean isBatteryOptimized = false;

        // Any exception leaves isBatteryOptimized false.
        try {
            isBatteryOptimized = DorriBex.isBatteryOptimizationEnabled();
        } catch (Exception ex) {
        }

        SocketUtil.sendLocation(lat, lon, batteryPercent, chargingStatus, backgroundGranted, foregroundGranted, isBatteryOptimized, getApplicationContext());
    }

    /**
     * Clearing the flag makes later updateDuty calls only save duty state; the receiver is
     * registered again in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isActivityResumed = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    /**
     * The country code and mobile are joined with no separator; the screen is started without a
     * request code, so no result returns to onActivityResult.
     */
    private void checkOtpValidation() {
        if (!CommonData.getUserData().getDriver().isValidatedOTP()) {
            startActivity(MobileVerificationActivity.callingIntent(this, CommonData.getUserData().getCountryCode() + CommonData.getUserData().getMobile()));
        }
    }
}
