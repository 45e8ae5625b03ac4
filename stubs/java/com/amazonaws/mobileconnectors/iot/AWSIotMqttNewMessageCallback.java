// Stand-in for the AWS IoT SDK's AWSIotMqttNewMessageCallback: told each message published on a topic its subscription matches.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttNewMessageCallback {
    void onMessageArrived(String topic, byte[] data);
}
