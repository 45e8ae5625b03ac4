/*
 * Runs as a foreground service that reports the device position over the application's shared
 * socket. onCreate stores the static instance, registers socket listeners, connects and starts a
 * five-second timer. Each tick posts requestContinuesLocation to the main thread, which replaces
 * the fused location callback. The callback emits getLocation once the fix has moved at least 10
 * distance units from the last emitted one. While startTrackingForBooking has set a booking id, it
 * also emits trackDriver, the routes payload and a local broadcast. The callback, the ack handlers
 * and the booking setter share routes, bookingId and lastEmittedLocation.
 */
package com.pelvenor.sp.locationservice;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorribex.lib.DorriBex;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.pelvenor.sp.MyApplication;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.splash.SplashActivity;
import com.pelvenor.sp.util.MapUtil;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service responsible for sending location of driver and track route point in background (for jobs)
 *
 */
public class BackgroundLocationService extends Service {

    /**
     * Most recently created instance, assigned in onCreate; LocationTracking reaches the running
     * service through it, and it is null until the first onCreate.
     */
    private static BackgroundLocationService backgroundLocationService;

    private Context mContext;

    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;
    /**
     * Position last sent with getLocation; null until the first fix, then the reference point for
     * the 10-unit movement check.
     */
    private Location lastEmittedLocation;

    private Socket mSocket;

    private final Handler handler = new Handler();

    /**
     * Booking whose room was joined; while non-null, each accepted fix also sends trackDriver,
     * updateDriverLocation and the local broadcast.
     */
    private String bookingId;

    private LocalBroadcastManager broadcaster;

    private JSONObject jObjRoutes;
    /**
     * Holds only the latest route point. emitDataForRoutes replaces it with a one-element array on
     * each fix, and the updateDriverLocation ack replaces it with an empty one.
     */
    private JSONArray routes = new JSONArray();
    /**
     * Drives the five-second ticks started by llamar. It is cancelled in onDestroy, and a
     * cancelled Timer cannot schedule again, so each service instance runs on its own new Timer.
     */
    private Timer timer = new Timer();

    /**
     * Answers by scanning the ActivityManager's running services for this class name; a null
     * context yields false.
     */
    public static boolean isRunning(Context context) {
        if (context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BackgroundLocationService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static BackgroundLocationService getBackGroundClass() {
        return backgroundLocationService;
    }

    /**
     * The service is only started, never bound, so returning null refuses any client that tries to
     * bind.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stores the booking for the location callback and joins its socket room by emitting room with
     * the id. Passing null clears the booking, which stops the booking-only messages, and emits
     * nothing.
     */
    public void startTrackingForBooking(String id) {
        this.bookingId = id;

        if (id != null)
            mSocket.emit("room", id, new Ack() {
                @Override
                public void call(Object... args) {
                }
            });
    }

    /**
     * Sends the booking id and routes array as updateDriverLocation. The token is the second
     * space-separated part of the stored access token, e.g. "Bearer abc" gives "abc". A token
     * without a space throws inside the try, so nothing is sent.
     */
    private void sendLocationUpdates() {
        JSONObject trackObj = new JSONObject();
        JSONObject locationDetails = new JSONObject();
        try {
            locationDetails.put("bookingID", bookingId);
            locationDetails.put("routes", routes);
            trackObj.put("token", CommonData.getAccessToken().split(" ")[1]);
            trackObj.put("locationDetails", locationDetails);
            Date now = new Date();
            // The last send time is persisted in CommonData, so the 3000 ms throttle holds across
            // service restarts. Example: with a last send at t=10000, a call at t=12500 is skipped
            // (2500 is not over 3000) and one at t=13100 is sent. The time is saved only when the
            // socket is connected, so a disconnected attempt does not delay the next one.
            if (now.getTime() - CommonData.getLastTimeUpdateLocation() > 3000) {
                if (mSocket.connected()) {
                    CommonData.saveLastTimeUpdateLocation(now.getTime());
                    Log.e("tracking", "updateDriverLocation");
                    // Once the server acknowledges, the sent points are dropped by replacing
                    // routes with an empty array.
                    mSocket.emit("updateDriverLocation", trackObj, new Ack() {
                        @Override
                        public void call(Object... args) {
                            Log.e("call back", routes + "");
                            routes = null;
                            routes = new JSONArray();

                        }
                    });
                } else
                    Log.e("tracking", "updateDriverLocation - Socket disconnected");
            } else
                Log.e("tracking", "updateDriverLocation - Short Time");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The static instance and socket are set before anything uses them, and startForeground runs
     * immediately so the started service is promoted to foreground. The listeners are attached
     * before connect so early events reach them. Any exception while wiring the socket or starting
     * the timer is swallowed.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        backgroundLocationService = this;
        MyApplication myApplication = (MyApplication) getApplication();
        mSocket = myApplication.getSocket();
        broadcaster = LocalBroadcastManager.getInstance(this);
        runAsForeground();
        try {
            mSocket.on("getLocation", currLocation);
            mSocket.on("room", room);
            mSocket.on("trackDriver", trackDriver);
            if (!mSocket.connected())
                mSocket.connect();
            llamar();
        } catch (Exception e) {
        }
    }

    /**
     * Runs addRoutePointToRoute with the fix and then sendUpdate's local broadcast, in that order.
     */
    public void sendUpdateAndUpdateInRoute(Location location) {
        addRoutePointToRoute(location);
        sendUpdate();
    }

    public void addRoutePointToRoute(Location location) {
    }

    /**
     * Builds the ongoing notification needed to stay in the foreground and calls startForeground
     * with id 1947. Below Android O the channel id stays empty, which the compat builder ignores
     * there. Tapping the notification opens SplashActivity as a launcher start in a new task.
     */
    private void runAsForeground() {

        String NOTIFICATION_CHANNEL_ID = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = createNotificationChannel();
        }


        Intent reporteIntent = new Intent(this, SplashActivity.class);
        reporteIntent.setAction(Intent.ACTION_MAIN);
        reporteIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        reporteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                reporteIntent, PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        Notification notification = builder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setOngoing(true)
                .setShowWhen(false)
                .setContentIntent(pendingIntent)
                .setContentTitle("On Duty")
                .setCategory(NotificationCompat.CATEGORY_SERVICE).build();

        // From Android 13 the location foreground-service type is passed explicitly, matching the
        // location updates this service requests.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(1947, notification);
        } else {
            startForeground(1947, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        }

    }

    /**
     * Registers the background_service channel at IMPORTANCE_NONE and returns its id; creating an
     * existing channel again does not duplicate it.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        String NOTIFICATION_CHANNEL_ID = "background_service";
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Background Service", NotificationManager.IMPORTANCE_NONE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        return NOTIFICATION_CHANNEL_ID;
    }


    /**
     * START_STICKY asks the system to recreate the service after it is killed, which reruns
     * onCreate and restarts the ticks.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * Stops the ticks and the location updates. The socket is the app's shared one (HomeActivity
     * listens on it for booking requests), so it stays connected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if (mLocationCallback != null) mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        mSocket.off("getLocation");
    }

    /**
     * When the app's task is removed, an alarm restarts this service 1000 ms later on the
     * elapsed-realtime clock. ELAPSED_REALTIME does not wake the device, so a sleeping device
     * delivers it when it wakes.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Intent restartServiceIntent = new Intent(getApplicationContext(), getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent);
    }

    /**
     * Sends a local broadcast with only the action set and no extras, so receivers get a signal
     * but no location data.
     */
    public void sendUpdate() {

        Intent intent = new Intent("com.controlj.copame.backend.COPAService.REQUEST_PROCESSED");
        broadcaster.sendBroadcast(intent);
    }


    // Listener for getLocation socket event
    private Emitter.Listener currLocation = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Assumes the first argument is a JSONObject; a missing numUsers key throws
            // JSONException, which is ignored.
            JSONObject data = (JSONObject) args[0];
            try {
                data.getInt("numUsers");
            } catch (JSONException e) {
            }
        }
    };

    // Listener for room socket
    private Emitter.Listener room = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.w("data", args[0].toString());
        }
    };

    // Listener for track socket
    private Emitter.Listener trackDriver = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.w("data", args[0].toString());
        }
    };


    /**
     * Schedules the repeating tick: the first run is immediate, then one every 5000 ms on the
     * Timer thread. Each run hops through an AsyncTask to a main-looper Handler.
     * requestContinuesLocation therefore always runs on the main thread, and its Looper.myLooper()
     * is the main looper.
     */
    public void llamar() {
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                @SuppressWarnings("unchecked")
                AsyncTask<Void, Void, Void> mMyTask = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] arg0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                requestContinuesLocation();
                                Log.i("socket getLocation", "before 3 seg");
                            }
                        });

                        return null;
                    }
                };
                mMyTask.execute();
            }

        };
        timer.schedule(doAsynchronousTask, 0,
                5000L);
    }

    /**
     * Rebuilds the request on each tick: 10 m smallest displacement, 5000 ms interval and fastest
     * interval, balanced power accuracy. Every Android version gets the same values.
     */
    private void requestContinuesLocation() {
        mLocationRequest = new LocationRequest();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mLocationRequest.setSmallestDisplacement(10);
            mLocationRequest.setInterval(5000L);
            mLocationRequest.setFastestInterval(5000L);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        } else {
            mLocationRequest.setSmallestDisplacement(10);
            mLocationRequest.setInterval(5000L);
            mLocationRequest.setFastestInterval(5000L);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }


        // The client is created once and reused by later ticks and by onDestroy.
        if (mFusedLocationProviderClient == null) {
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        }

        // The request is renewed on every tick, so the previous tick's callback is removed first.
        if (mLocationCallback != null) mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        mLocationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null || locationResult.getLastLocation() == null) {
                    return;
                }
                Location location = locationResult.getLastLocation();
                // Nothing is sent while no access token is stored.
                if (CommonData.getAccessToken() != null) {
                    Log.e("getLocation", "sensor");
                    JSONObject currentLocation = new JSONObject();
                    JSONObject trackObj = new JSONObject();

                    try {
                        currentLocation.put("longitude", location.getLongitude());
                        currentLocation.put("latitude", location.getLatitude());
                        currentLocation.put("type", "Point");
                        trackObj.put("token", CommonData.getAccessToken().split(" ")[1]);
                        trackObj.put("currentLocation", currentLocation);


                        int battery;
                        int chargingStatus = 1;

                        // Battery percent is level*100/scale, e.g. level 45 of scale 50 gives 90.
                        // If no sticky battery intent comes back, the null access throws before
                        // the status is read, so 0 percent is sent with status 1. A scale of 0
                        // throws after the status was read.
                        try {
                            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                            chargingStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                            battery = (level * 100) / scale;
                        } catch (Exception e) {
                            e.printStackTrace();
                            battery = 0;
                        }

                        trackObj.put("battery", battery);
                        trackObj.put("batteryStatus", chargingStatus);

                        // Below Android M permissions are granted at install, so this reports
                        // true; from M it reports whether fine location is granted. A failing
                        // check reports false.
                        boolean isLocationPermissionForeground;

                        try {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                isLocationPermissionForeground = true;
                            } else {
                                isLocationPermissionForeground = BackgroundLocationService.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                            }

                        } catch (Exception e) {
                            isLocationPermissionForeground = false;
                        }

                        trackObj.put("locationForeground", isLocationPermissionForeground);

                        // Uses the background permission from Android Q, the fine permission from
                        // M to P, and true below M.
                        boolean isLocationPermissionBackground;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                isLocationPermissionBackground = BackgroundLocationService.this.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                isLocationPermissionBackground = BackgroundLocationService.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                            } else {
                                isLocationPermissionBackground = true;
                            }

                        } catch (Exception e) {
                            isLocationPermissionBackground = false;
                        }

                        trackObj.put("locationBackground", isLocationPermissionBackground);

                        try {
                            boolean isPowerSavingMode = DorriBex.isBatteryOptimizationEnabled();
                            trackObj.put("savingBattery", isPowerSavingMode);
                        } catch (Exception e) {
                            trackObj.put("savingBattery", false);
                        }

                        // Replaces routes with this single point before any emit, so an earlier
                        // unacknowledged point is discarded.
                        emitDataForRoutes(location);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // On the first fix the point is emitted and stored. The distance check below
                    // then compares it with itself, gets 0 and returns, so it is sent only once.
                    if (lastEmittedLocation == null) {
                        lastEmittedLocation = location;
                        mSocket.emit("getLocation", trackObj);
                        Log.e("socket getLocation", "before 25 m");
                        Log.d("emitted object:", trackObj.toString());

                    }

                    // Later fixes closer than 10 units to the last emitted one are dropped. For
                    // example, if getDistance returns 6, nothing is sent and lastEmittedLocation
                    // stays put, so slow drift adds up until it reaches 10.
                    if (MapUtil.getDistance(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(lastEmittedLocation.getLatitude(), lastEmittedLocation.getLongitude())) < 10) {
                        return;
                    }

                    lastEmittedLocation = location;
                    mSocket.emit("getLocation", trackObj);
                    Log.e("socket getLocation", "after 25 m");
                    Log.d("emitted object:", trackObj.toString());

                    // Booking-only messages follow in this order: trackDriver with the booking id
                    // as both eventID and id, then the throttled updateDriverLocation, then the
                    // local broadcast.
                    if (bookingId != null) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("longitude", location.getLongitude());
                            data.put("latitude", location.getLatitude());
                            data.put("eventID", bookingId);
                            data.put("eventType", "TRACK_DRIVER");
                            data.put("id", bookingId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mSocket.emit("trackDriver", data, new Ack() {
                            @Override
                            public void call(Object... args) {
                                Log.i("data", args[0].toString());
                            }
                        });

                        sendLocationUpdates();

                        sendUpdateAndUpdateInRoute(location);

                    }
                }
            }
        };


        // The previous callback was already removed above. Without fine or coarse permission, the
        // new callback is never registered, so this tick produces no fixes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback,
                    Looper.myLooper()
            );

        }


    }

    /**
     * Resets routes to a one-element array whose longitude, latitude and accuracy are stored as
     * strings; jObjRoutes always points at the newest point.
     */
    private void emitDataForRoutes(Location location) {
        jObjRoutes = new JSONObject();
        try {
            routes = null;
            routes = new JSONArray();
            jObjRoutes.put("longitude", location.getLongitude() + "");
            jObjRoutes.put("latitude", location.getLatitude() + "");
            jObjRoutes.put("accuracy", location.getAccuracy() + "");
            Log.e("accuracy", location.getAccuracy() + "");
            routes.put(jObjRoutes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
