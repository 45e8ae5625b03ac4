package com.pelvenor.sp.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.BookingId;
import com.pelvenor.sp.ui.splash.SplashActivity;
import com.pelvenor.sp.util.Foreground;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles FCM pushes. In the foreground it rebroadcasts the data payload in-process; in the
 * background it stores the payload and posts a system notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getName();
    private RemoteMessage remoteMessage;
    private Bundle mBundle;
    /**
     * Unread chat count. It is kept in Paper under "counter" so the total carries over between
     * service instances, and it is bumped only for NEW_MESSAGE pushes.
     */
    private int counter;
    private static NotificationManager mNotificationManager;
    /**
     * Alternating wait and vibrate durations in milliseconds, starting with a wait: 100 off, 200
     * on, 300 off and so on, 2800 ms in total.
     */
    private static final long[] NOTIFICATION_VIBRATION_PATTERN = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        this.remoteMessage = remoteMessage;
        Log.d(TAG, getString(R.string.log_fcm_message_id) + this.remoteMessage.getMessageId());


        Log.d(TAG, getString(R.string.log_fcm_notification_message) + this.remoteMessage.getNotification());


        Log.d(TAG, getString(R.string.log_fcm_data) + this.remoteMessage.getData());


        //message will contain the Push Message
        Log.d(TAG, getString(R.string.log_fcm_data_message) + this.remoteMessage.getData().get("messageToDisplay"));


        // count unread chat messages across pushes
        if (this.remoteMessage.getData().get("notificationType") != null) {
            if (this.remoteMessage.getData().get("notificationType").equalsIgnoreCase("NEW_MESSAGE")) {

                // The stored value replaces the field before the increment. If the key is missing,
                // the field keeps its current value, which is 0 in a new instance.
                if (Paper.book() != null) {
                    if (Paper.book().contains("counter")) {
                        counter = Paper.book().read("counter");
                    }
                }
                counter++;
                Paper.book().write("counter", counter);
            }
        }


        // Foreground pushes are handed to the open UI, and only background pushes go to the status
        // bar.
        if (Foreground.get(getApplication()).isForeground()) {
            Intent pushNotification = new Intent("notification_received");
            mBundle = new Bundle();
            for (String key : this.remoteMessage.getData().keySet()) {

                mBundle.putString(key, this.remoteMessage.getData().get(key));

            }
            pushNotification.putExtras(mBundle);


            // This is added after the payload extras, so it overrides any "counter" key sent in
            // the data.
            pushNotification.putExtra("counter", counter);

            // Every foreground push plays the default notification sound, including chat messages
            // that get no status bar entry.
            playNotificationSound(getApplicationContext());


            // Chat messages rely on the broadcast alone. Every other type also posts a
            // notification.
            if (!"NEW_MESSAGE".equalsIgnoreCase(this.remoteMessage.getData().get("notificationType"))) {
                setNotiSoundForeground(this.remoteMessage.getData());
            }


            // Local broadcast: only receivers in this process registered for
            // "notification_received" get it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);


        } else {
            // The map is saved through CommonData, and the bundle carries the same pairs as intent
            // extras for when the notification is tapped.
            HashMap<String, String> map = new HashMap<>();
            mBundle = new Bundle();
            for (String key : this.remoteMessage.getData().keySet()) {

                map.put(key, this.remoteMessage.getData().get(key));
                mBundle.putString(key, this.remoteMessage.getData().get(key));

            }

            CommonData.saveNotification(map);
            showNotification(this.remoteMessage.getData(), mBundle);
        }


    }


    /**
     * Posts a notification for a push that arrives while the app is in the foreground. It uses id
     * 0 on channel "default_02".
     */
    private void setNotiSoundForeground(Map<String, String> map) {


        String message = map.get("messageToDisplay");


        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Channels exist only on API 26 and up. Once "default_02" exists, recreating it does not
        // change its sound, vibration or lights. Whichever of this method or showNotification
        // creates it first sets those.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //create the notification channel
            CharSequence name = getString(R.string.notification_channel_default);
            String description = getString(R.string.notification_channel_description_default);

            //set the importance level
            int importance = NotificationManager.IMPORTANCE_MAX;
            //create the channel object with the unique ID default_02
            NotificationChannel notificationChannel = new NotificationChannel("default_02", name, importance);
            //add the channel description
            notificationChannel.setDescription(description);
            //set the notification's LED colour
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            //set the vibration pattern for the notifications
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(NOTIFICATION_VIBRATION_PATTERN);
            //register the channel with the system
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        notification = new NotificationCompat.Builder(getApplicationContext(), "default_02")

                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setChannelId("default_02")
                .build();
        // Id 0 is shared by every notification here, so each new one replaces the last.
        mNotificationManager.notify(0, notification);


    }


    /**
     * Builds the background notification, which opens SplashActivity with the payload under "data"
     * when tapped. NEW_BOOKING_REQUEST, ADMIN_NOTIFICATION and DRIVER_MAIL also get an Accept
     * action.
     */
    public void showNotification(Map<String, String> map, Bundle bundle) {

        String message = map.get("messageToDisplay");

        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.notification_alert);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
        mainIntent.putExtra("data", bundle);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Android 12 and up require an explicit mutability flag. Request code 0 here and 1 for the
        // Accept intent keep the two from matching, because both target SplashActivity and extras
        // are ignored when PendingIntents are compared; the update flag puts this push's extras
        // into the one an earlier push made.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //create the notification channel
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            CharSequence name = getString(R.string.notification_channel_default);
            String description = getString(R.string.notification_channel_description_default);

            //set the importance level
            int importance = NotificationManager.IMPORTANCE_HIGH;
            //create the channel object with the unique ID default_02
            NotificationChannel notificationChannel = new NotificationChannel("default_02", name, importance);
            //add the channel description
            notificationChannel.setDescription(description);
            //set the notification's LED colour
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            //set the vibration pattern for the notifications
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(soundUri, audioAttributes);
            notificationChannel.setVibrationPattern(NOTIFICATION_VIBRATION_PATTERN);
            //register the channel with the system
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        PendingIntent acceptPendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, setNotificationRoute(map, bundle), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The "info" value is a JSON string, and its "pushData" field is itself a JSON string that
        // is parsed into BookingId.
        if ("NEW_BOOKING_REQUEST".equalsIgnoreCase(map.get("notificationType"))) {


            BookingId pushData = null;
            try {
                JSONObject infoObject = new JSONObject(map.get("info"));

                pushData = new Gson().

                        fromJson(infoObject.getString("pushData"), BookingId.class);
            } catch (

                    Exception e) {

            }

            // A request whose info could not be parsed is still notified, without its coordinates.
            if (pushData != null) {
                // Coordinates are read with index 1 as latitude and index 0 as longitude.
                String pickupLat = String.valueOf(pushData.getPickupCoordinates().getCoordinates().get(1));
                String pickupLong = String.valueOf(pushData.getPickupCoordinates().getCoordinates().get(0));

                String dropLat = null, dropLong = null;

                // Delivery coordinates are optional. The drop values stay null when they are absent
                // or the list is empty.
                if (pushData.getDeliveryCoordinates() != null && pushData.getDeliveryCoordinates().getCoordinates().size() > 0) {
                    dropLat = String.valueOf(pushData.getDeliveryCoordinates().getCoordinates().get(1));
                    dropLong = String.valueOf(pushData.getDeliveryCoordinates().getCoordinates().get(0));
                }
            }
            notification = new NotificationCompat.Builder(getApplicationContext(), "default_02")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setContentIntent(mainPendingIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .addAction(R.mipmap.ic_send, getString(R.string.txt_accept), acceptPendingIntent)
                    .setChannelId("default_02")

                    .build();
            mNotificationManager.notify(0, notification);

        } else {
            // Types are matched ignoring case here, while setNotificationRoute compares them
            // exactly.
            if ("ADMIN_NOTIFICATION".equalsIgnoreCase(map.get("notificationType")) || "DRIVER_MAIL".equalsIgnoreCase(map.get("notificationType"))) {
                notification = new NotificationCompat.Builder(getApplicationContext(), "default_02")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message)
                        .setContentIntent(mainPendingIntent)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .addAction(R.mipmap.ic_send, getString(R.string.txt_accept), acceptPendingIntent)
                        .setChannelId("default_02")

                        .build();
                // Uses the same id 0, so it replaces any booking notification still showing.
                mNotificationManager.notify(0, notification);

            } else {
                notification = new NotificationCompat.Builder(getApplicationContext(), "default_02")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message)
                        .setContentIntent(mainPendingIntent)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setChannelId("default_02")

                        .build();
                mNotificationManager.notify(0, notification);
            }
        }


    }


    /**
     * Plays the default notification ringtone once. Any exception, such as no ringtone being
     * available, is printed and swallowed so the caller carries on.
     */
    public void playNotificationSound(Context context) {
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context, alarmSound);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Accept target. Mail and admin types get logevent "YES". Other types get action
     * "YES" and logevent "NO". A null type returns a bare SplashActivity intent with no extras or
     * flags.
     */
    private Intent setNotificationRoute(Map<String, String> map, Bundle bundle) {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        String type = map.get("notificationType");
        if (type != null) {
            if (type.equals("DRIVER_MAIL") || type.equals("ADMIN_NOTIFICATION")) {
                intent.putExtra("data", bundle);
                intent.putExtra("logevent", "YES");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent.putExtra("data", bundle);
                intent.putExtra("action", "YES");
                intent.putExtra("logevent", "NO");


                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


            }


        }
        return intent;
    }


}
