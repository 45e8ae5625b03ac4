// Stand-in for the AWS IoT SDK's AWSIotMqttMessageDeliveryCallback: told whether a published message was delivered to the broker.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttMessageDeliveryCallback {

    enum MessageDeliveryStatus {
        Success, Fail
    }

    void statusChanged(MessageDeliveryStatus status, Object userData);
}
