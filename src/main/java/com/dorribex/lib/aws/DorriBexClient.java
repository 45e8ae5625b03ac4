/*
 * Keeps one MQTT connection to AWS IoT for the whole process. It sends location payloads up, and
 * it relays user events and other users' locations down to the host app as package-scoped
 * broadcasts. initialize chooses the keystore asset and the endpoint, then replaces the static
 * manager; on the first call it also loads the client keystore on a background thread, which then
 * calls connect. Each time the connection status reports Connected, the callback subscribes to the
 * topics recorded in SessionStore and asks LocationManager2 to flush stored locations, which leads
 * back into publish. Because the keystore is loaded only once, a later initialize leaves connect
 * to the caller.
 */
package com.dorribex.lib.aws;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttMessageDeliveryCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.iot.AWSIotClient;
import com.dorribex.lib.callback.DorriBexStringCallback;
import com.dorribex.lib.errors.WrappedException;
import com.dorribex.lib.location.LocationManager2;
import com.dorribex.lib.models.ErrorFactory;
import com.dorribex.lib.storage.SessionStore;
import com.dorribex.lib.storage2.DebugLogger;
import com.dorribex.lib.storage2.LocationStore;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

@Keep
public class DorriBexClient {
    /**
     * The connection settings below are written by initialize and read by the keystore thread it
     * starts.
     */
    private String password;
    private String certificateId;
    private String iotEndPoint;
    /**
     * Stream opened from the app's assets; it is read only while the keystore has not yet been
     * loaded.
     */
    private InputStream keystoreStream;
    private Regions regions;
    private SessionStore preferences;

    private Context context;
    /**
     * Set only by the connect status callback, and checked by publish before anything is sent.
     */
    private boolean isConnected = false;

    /**
     * Static, so every caller shares one manager; each initialize disconnects it and replaces it.
     */
    private static AWSIotMqttManager mqttManager;
    /**
     * Loaded once per process and reused by every later connect, whatever keystore settings a
     * later initialize passes.
     */
    private static KeyStore clientKeyStore = null;
    private static DorriBexClient instance = null;

    private DorriBexClient(@NonNull Context context) {
        // Keeps the application context, so the singleton never holds on to an Activity that a
        // caller passed in.
        this.context = context.getApplicationContext();
        preferences = SessionStore.getInstance(context);
    }

    /**
     * The action and target package limit delivery to the host app's own receivers. The event name
     * is used as the extra key, so receivers read each payload under the key that names its type.
     */
    private void broadcast(String eventName, String eventData) throws WrappedException {
        try {
            Intent intent = new Intent();
            intent.setAction("com.dorribex.android.RECEIVED");
            intent.putExtra("packageName", this.context.getPackageName());
            intent.putExtra(eventName, eventData);
            intent.setPackage(this.context.getPackageName());
            this.context.sendBroadcast(intent);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Synchronized lazy creation; the context of the first call is the one kept.
     */
    public static synchronized DorriBexClient getInstance(Context context) {
        if(instance == null) {
            instance = new DorriBexClient(context);
        }

        return instance;
    }

    /**
     * Subscribes to users/<userId>/events; it does nothing without a stored user id or before
     * initialize has created a manager.
     */
    private void subscribeEvents() {
        try {
            String userId = this.preferences.getUserId();

            if(mqttManager != null && userId != null) {
                mqttManager.subscribeToTopic(
                        "users/"+ userId +"/events",
                        AWSIotMqttQos.QOS0,
                        new AWSIotMqttNewMessageCallback() {
                            @Override
                            public void onMessageArrived(final String topic, final byte[] data) {
                                try {
                                    // Payloads are decoded as UTF-8, and empty messages are
                                    // dropped without logging or broadcasting.
                                    String message = new String(data, "UTF-8");

                                    if (!TextUtils.isEmpty(message)) {
                                        DebugLogger.getInstance(context).log("DorriBexClient: "+message);
                                        broadcast("com.dorribex.android.EVENTS", message);
                                    }
                                } catch (UnsupportedEncodingException | WrappedException ignored) { }
                            }
                        });
            }
        } catch (Exception ignored) { }
    }

    /**
     * Adds one users/<id>/locations subscription per id; an empty set subscribes to nothing.
     */
    private void subscribeUserLocations(final Set<String> userIds) {
        try {
            if(mqttManager != null) {
                for (String userId : userIds) {
                    mqttManager.subscribeToTopic(
                            "users/"+ userId +"/locations",
                            AWSIotMqttQos.QOS0,
                            new AWSIotMqttNewMessageCallback() {
                                @Override
                                public void onMessageArrived(final String topic, final byte[] data) {
                                    try {
                                        String message = new String(data, "UTF-8");

                                        if (!TextUtils.isEmpty(message)) {
                                            DebugLogger.getInstance(context).log("DorriBexClient: "+message);
                                            broadcast("com.dorribex.android.USER.LOCATION", message);
                                        }
                                    } catch (UnsupportedEncodingException | WrappedException ignored) { }
                                }
                            });
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Does nothing until initialize has created the manager and the keystore thread has loaded the
     * keystore.
     */
    public void connect() {
        try {
            if(mqttManager != null && clientKeyStore != null) {
                mqttManager.connect(clientKeyStore, new AWSIotMqttClientStatusCallback() {
                    @Override
                    public void onStatusChanged(final AWSIotMqttClientStatus status, final Throwable throwable) {
                        DebugLogger.getInstance(context).log("DorriBexClient: "+ status);

                        // With auto-reconnect on, this callback can fire again after each
                        // reconnect, and every Connected repeats the subscriptions and the flush
                        // below.
                        if (status == AWSIotMqttClientStatus.Connected) {
                            isConnected = true;

                            if(preferences.isEventsSubscribed()) {
                                subscribeEvents();
                            }

                            if(preferences.getSubscribedUsers().size() != 0) {
                                subscribeUserLocations(preferences.getSubscribedUsers());
                            }

                            // Sends locations stored while the device was disconnected, now that
                            // publish will accept them.
                            LocationManager2 locationManager = new LocationManager2(context);
                            try {
                                locationManager.publishPendingLocations();
                            } catch (WrappedException ignored) { }
                        } else {
                            isConnected = false;
                        }
                    }
                });
            }
        } catch (Exception ignored) { }
    }

    public void disconnect() {
        if (mqttManager != null) {
            mqttManager.disconnect();
        }
    }

    /**
     * An empty value in any of the five arguments switches all of them to the built-in settings
     * together, so built-in and passed values are never mixed.
     */
    public void initialize(String fileName, String password, String certificateId, String iotEndPoint, String regions) {
       try {
           // Turns off the AWS SDK's own logging.
           com.amazonaws.logging.LogFactory.setLevel(com.amazonaws.logging.LogFactory.Level.OFF);

           AssetManager assetManager = this.context.getAssets();

           if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(certificateId) || TextUtils.isEmpty(iotEndPoint) || TextUtils.isEmpty(regions)) {
               this.keystoreStream = assetManager.open("dorribex/dorribex_keystore.bks");
               this.password = "KEYSTORE_PASSWORD";
               this.certificateId = "iotcert";
               this.iotEndPoint = "iot-endpoint.example";
               this.regions = RegionDefaults.defaultRegion;
           } else {
               this.keystoreStream = assetManager.open(fileName);
               this.password = password;
               this.certificateId = certificateId;
               this.iotEndPoint = iotEndPoint;
               // An unknown region name throws here; the outer catch then skips everything below,
               // so the previous manager stays in place.
               this.regions = Regions.fromName(regions);
           }

           Region region = Region.getRegion(this.regions);

           // Each initialization creates a new manager with a fresh random client id, after the
           // previous one, if any, is disconnected.
           disconnect();
           // A fresh random client id is used for each new manager.
           mqttManager = new AWSIotMqttManager(UUID.randomUUID().toString(), this.iotEndPoint);
           mqttManager.setAutoReconnect(true);
           mqttManager.setAutoResubscribe(true);
           // A persistent MQTT session asks the broker to keep this client's subscriptions between
           // connections.
           mqttManager.setCleanSession(false);
           mqttManager.setConnectionStabilityTime(300);
           // Bounds, in seconds, the wait between automatic reconnect attempts.
           mqttManager.setReconnectRetryLimits(5, 10);

           AWSIotClient iotClient = new AWSIotClient(AWSMobileClient.getInstance());
           iotClient.setRegion(region);

           // The keystore is read on a background thread, and only on the first initialization.
           if (clientKeyStore == null) {
               Thread keystoreThread = new Thread(new Runnable() {
                   @Override
                   public void run() {
                       try {
                           clientKeyStore = AWSIotKeystoreHelper.getIotKeystore(
                                   DorriBexClient.this.certificateId,
                                   DorriBexClient.this.keystoreStream,
                                   DorriBexClient.this.password);

                           // Connecting right after loading lets the first initialize reach the
                           // broker without any further call.
                           connect();
                       } catch (Exception ignored) { }
                   }
               });

               keystoreThread.start();
           }
       } catch (Exception ignored) { }
    }

    /**
     * Sends only while connected; if disconnected it reports failure, and if no manager exists it
     * returns without calling the callback.
     */
    public void publish(@NonNull List<JSONObject> items, final DorriBexStringCallback callback) throws WrappedException {
        try {
            if(mqttManager != null) {
                if(this.isConnected) {
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject payload = items.get(i);

                        // A payload without location_id throws here; the catch then reports
                        // failure and rethrows, and the items before it have already been queued.
                        final String locationId = payload.getString("location_id");

                        DebugLogger.getInstance(context).log(payload.toString());

                        // Every payload goes to the "locations" topic at QOS0; the last argument
                        // is user data that is handed back to the delivery callback.
                        mqttManager.publishString(
                                payload.toString(),
                                "locations",
                                AWSIotMqttQos.QOS0,
                                new AWSIotMqttMessageDeliveryCallback() {
                                    @Override
                                    public void statusChanged(MessageDeliveryStatus status, Object userData) {
                                        if (status == MessageDeliveryStatus.Success) {
                                            // Removing the delivered payload by its id leaves only
                                            // undelivered ones in the store for the next flush.
                                            LocationStore.getInstance(context).remove(locationId);
                                        } else {
                                            callback.onFailure(ErrorFactory.publishError());
                                        }
                                    }
                                },
                                "Success");
                    }

                    // Fires once every item has been handed to the manager, before per-item
                    // delivery results arrive through the callbacks above.
                    callback.onSuccess("Success");
                } else {
                    callback.onFailure(ErrorFactory.publishError());
                }
            }
        } catch (Exception ex) {
            callback.onFailure(ErrorFactory.publishError());
            throw new WrappedException(ex);
        }
    }

    /**
     * Removes the events subscription for the currently stored user id.
     */
    public void unSubscribeEvents() {
        try {
            String userId = this.preferences.getUserId();

            if(mqttManager != null && userId != null) {
                mqttManager.unsubscribeTopic("users/"+ userId +"/events");
            }
        } catch (Exception ignored) { }
    }

    /**
     * Removes one user's location subscription; a null id is ignored.
     */
    public void unSubscribeUserLocations(String userId) {
        try {
            if(mqttManager != null && userId != null) {
                mqttManager.unsubscribeTopic("users/"+ userId +"/locations");
            }
        } catch (Exception ignored) { }
    }
}
