// Stand-in for the AWS IoT SDK's AWSIotMqttQos: the MQTT quality of service of a subscription or message.
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0, QOS1
}
