// Stand-in for the AWS IoT SDK's AWSIotMqttClientStatusCallback: told each change of the MQTT connection's state.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttClientStatusCallback {

    enum AWSIotMqttClientStatus {
        Connecting, Connected, Reconnecting, ConnectionLost
    }

    void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable);
}
