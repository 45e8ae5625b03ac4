// Stand-in for the AWS IoT SDK's AWSIotClient: the control-plane client, holding its credentials and region (no call of it is made).
package com.amazonaws.services.iot;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;

public class AWSIotClient {
    private final AWSCredentialsProvider credentialsProvider;
    private Region region;

    public AWSIotClient(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
