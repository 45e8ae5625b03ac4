// Stand-in for the AWS IoT SDK's AWSIotMqttManager: an MQTT client of an in-process broker (one per endpoint, kept in a static map) that delivers each published message to the connected subscribers whose topic filter (with + and # wildcards) matches.
package com.amazonaws.mobileconnectors.iot;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AWSIotMqttManager {
    /** Connected clients by endpoint: the in-process broker. */
    private static final Map<String, List<AWSIotMqttManager>> BROKER = new HashMap<>();

    private final String clientId;
    private final String endpoint;
    private final Map<String, AWSIotMqttNewMessageCallback> subscriptions = new LinkedHashMap<>();
    private AWSIotMqttClientStatusCallback statusCallback;
    private boolean cleanSession = true;
    private boolean autoReconnect;
    private boolean autoResubscribe;
    private int connectionStabilityTime;
    private int minReconnectRetryTime;
    private int maxReconnectRetryTime;

    public AWSIotMqttManager(String clientId, String endpoint) {
        this.clientId = clientId;
        this.endpoint = endpoint;
    }

    /**
     * The reconnect, resubscribe and retry settings below are only stored, and nothing here ever
     * reconnects, whereas the SDK reconnects on a lost connection within these limits when auto
     * reconnect is on.
     */
    public void setAutoReconnect(boolean enabled) {
        autoReconnect = enabled;
    }

    public void setAutoResubscribe(boolean enabled) {
        autoResubscribe = enabled;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public void setConnectionStabilityTime(int seconds) {
        connectionStabilityTime = seconds;
    }

    public void setReconnectRetryLimits(int minTimeout, int maxTimeout) {
        minReconnectRetryTime = minTimeout;
        maxReconnectRetryTime = maxTimeout;
    }

    /**
     * Joins the broker of this endpoint. A clean session drops the subscriptions made before.
     */
    public void connect(KeyStore keyStore, AWSIotMqttClientStatusCallback statusCallback) {
        // The key store is not used, and both status calls come on the calling thread before
        // connect returns, whereas the SDK connects over TLS in the background and reports each
        // state later.
        this.statusCallback = statusCallback;
        statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
        synchronized (BROKER) {
            if (cleanSession) {
                subscriptions.clear();
            }
            List<AWSIotMqttManager> clients = BROKER.get(endpoint);
            if (clients == null) {
                clients = new ArrayList<>();
                BROKER.put(endpoint, clients);
            }
            if (!clients.contains(this)) {
                clients.add(this);
            }
        }
        statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
    }

    public boolean disconnect() {
        boolean wasConnected;
        synchronized (BROKER) {
            wasConnected = isConnected();
            if (wasConnected) {
                BROKER.get(endpoint).remove(this);
            }
        }
        if (wasConnected && statusCallback != null) {
            statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, null);
        }
        return wasConnected;
    }

    private boolean isConnected() {
        List<AWSIotMqttManager> clients = BROKER.get(endpoint);
        return clients != null && clients.contains(this);
    }

    public void subscribeToTopic(String topicFilter, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        synchronized (BROKER) {
            subscriptions.put(topicFilter, callback);
        }
    }

    public void unsubscribeTopic(String topicFilter) {
        synchronized (BROKER) {
            subscriptions.remove(topicFilter);
        }
    }

    /**
     * Delivers the message, on the calling thread, to every matching subscription of the clients
     * connected to this endpoint, then reports Success; a client that is not connected reports Fail.
     */
    public void publishString(String message, String topic, AWSIotMqttQos qos,
                              AWSIotMqttMessageDeliveryCallback deliveryCallback, Object userData) {
        List<AWSIotMqttNewMessageCallback> receivers = new ArrayList<>();
        synchronized (BROKER) {
            if (!isConnected()) {
                receivers = null;
            } else {
                for (AWSIotMqttManager client : BROKER.get(endpoint)) {
                    for (Map.Entry<String, AWSIotMqttNewMessageCallback> subscription : client.subscriptions.entrySet()) {
                        if (matches(subscription.getKey(), topic)) {
                            receivers.add(subscription.getValue());
                        }
                    }
                }
            }
        }
        if (receivers == null) {
            if (deliveryCallback != null) {
                deliveryCallback.statusChanged(AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Fail, userData);
            }
            return;
        }
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        for (AWSIotMqttNewMessageCallback receiver : receivers) {
            receiver.onMessageArrived(topic, data.clone());
        }
        if (deliveryCallback != null) {
            deliveryCallback.statusChanged(AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Success, userData);
        }
    }

    /**
     * MQTT topic filter matching: "+" matches one level, a final "#" matches all remaining levels
     * (none included).
     */
    static boolean matches(String filter, String topic) {
        String[] filterLevels = filter.split("/", -1);
        String[] topicLevels = topic.split("/", -1);
        for (int i = 0; i < filterLevels.length; i++) {
            // Unlike the MQTT rule, a wildcard (+ or #) at the first level here also matches
            // topics that start with $.
            if (filterLevels[i].equals("#")) {
                return true;
            }
            if (i >= topicLevels.length) {
                return false;
            }
            if (!filterLevels[i].equals("+") && !filterLevels[i].equals(topicLevels[i])) {
                return false;
            }
        }
        return filterLevels.length == topicLevels.length;
    }
}
