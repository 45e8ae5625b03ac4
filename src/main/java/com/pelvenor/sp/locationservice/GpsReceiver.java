/*
 * For a stored, on-duty user, watches location-provider change broadcasts and reacts when GPS is
 * switched off. A persisted GPS switch flag in CommonData limits the alert to once per off period:
 * it is set when GPS is found off and cleared when GPS is found on. On an alert it sends the last
 * saved location, battery data and a battery-optimization flag through SocketUtil. It then starts
 * SplashActivity directly; if that throws, it restarts it in a new task or posts a high-priority
 * notification.
 */
package com.pelvenor.sp.locationservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dorribex.lib.DorriBex;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.splash.SplashActivity;
import com.pelvenor.sp.util.Foreground;
import com.pelvenor.sp.util.SocketUtil;

public class GpsReceiver extends BroadcastReceiver {
    /**
     * Vibration timings in milliseconds, alternating wait and vibrate, used by the notification
     * channel from Android O.
     */
    final static private long[] NOTIFICATION_VIBRATION_PATTERN = {100, 200, 300, 400, 500, 400, 300, 200, 400};
    @Override
    public void onReceive(Context context, Intent intent) {
        LoginResponse user = CommonData.getUserData();
        // Ignored unless a user is stored, that user is on duty and the action is
        // PROVIDERS_CHANGED. That action also fires for other providers, which is why GPS is
        // checked below.
        if (user != null && user.isOnDutyFlag() && intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            LocationManager mLocationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // Fires when GPS is off and the flag is clear, then sets the flag so further broadcasts
            // while GPS stays off do not fire again.
            if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !CommonData.getGPSSwitch()) {
                CommonData.saveGPSSwitch(true);
                // Without a saved location, 0,0 is reported.
                double mLat = 0;
                double mLong = 0;
                if (CommonData.getLocation() != null) {
                    mLat = CommonData.getLocation().getLatitude();
                    mLong = CommonData.getLocation().getLongitude();
                }
                int battery;
                int chargingStatus = 1;

                // Battery percent is level*100/scale, e.g. 30 of 100 gives 30. A missing battery
                // intent leaves status 1 and percent 0.
                try {
                    Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                    chargingStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    battery = (level * 100) / scale;
                } catch (Exception e) {
                    e.printStackTrace();
                    battery = 0;
                }

                boolean savingPower;
                try {
                    savingPower = DorriBex.isBatteryOptimizationEnabled();
                } catch (Exception e) {
                    savingPower = false;
                }

                // Sent before any activity start, so the report goes out even if every UI path
                // below fails.
                SocketUtil.sendLocation(mLat, mLong, battery, chargingStatus, false, false, savingPower, context);
                Intent intentTracking = new Intent(context, SplashActivity.class);

                try {
                    // The receiver context is not an Activity and the intent lacks
                    // FLAG_ACTIVITY_NEW_TASK, so this start can throw. The catch then chooses a
                    // fallback by whether the app is in the foreground.
                    context.startActivity(intentTracking);
                } catch (Exception ex) {
                    if (Foreground.get(context).isForeground()) {
                        Intent restartIntent = new Intent(context, SplashActivity.class);
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(restartIntent);
                    } else {
                        // In the background a notification replaces the launch; tapping it opens
                        // SplashActivity in a fresh task.
                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_alert);

                        Intent notificationIntent = new Intent(context, SplashActivity.class);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                        // From Android O, sound, lights and vibration come from the LocationNotif
                        // channel. An app cannot change a channel's sound or vibration after
                        // creation, so later alerts keep the first settings.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                    .build();
                            CharSequence name = context.getString(R.string.notification_channel_default);
                            String description = context.getString(R.string.notification_channel_description_default);
                            NotificationChannel mChannel = new NotificationChannel("LocationNotif", name, NotificationManager.IMPORTANCE_HIGH);
                            mChannel.setDescription(description);
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.RED);
                            mChannel.enableVibration(true);
                            mChannel.setSound(alarmSound,audioAttributes);
                            mChannel.setVibrationPattern(NOTIFICATION_VIBRATION_PATTERN);

                            mNotificationManager.createNotificationChannel(mChannel);
                        }

                        // Sound, defaults and priority set here take effect only below Android O,
                        // where channels do not exist.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "LocationNotif")
                                .setStyle(new NotificationCompat.BigTextStyle().bigText("No desactive su GPS mientras este en servicio"))
                                .setSmallIcon(R.drawable.ic_notification_icon)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText("No desactive su GPS mientras este en servicio")
                                .setContentIntent(pendingIntent)
                                .setSound(alarmSound)
                                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                                .setPriority(Notification.PRIORITY_MAX)
                                .setAutoCancel(true)
                                .setChannelId("LocationNotif");
                        // Id 0 makes a later alert replace this one instead of stacking.
                        mNotificationManager.notify(0, mBuilder.build());
                    }
                }
            } else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // GPS back on clears the flag, so the next time it goes off the alert fires again.
                CommonData.saveGPSSwitch(false);
            }
        }
    }
}
