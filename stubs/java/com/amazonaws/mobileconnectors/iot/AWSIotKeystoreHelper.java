// Stand-in for the AWS IoT SDK's AWSIotKeystoreHelper: loads the client certificate keystore (BKS) from a stream.
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.AmazonClientException;

import java.io.InputStream;
import java.security.KeyStore;

public class AWSIotKeystoreHelper {

    public static KeyStore getIotKeystore(String certId, InputStream keystoreStream, String keystorePassword) {
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(keystoreStream, keystorePassword.toCharArray());
            return keyStore;
        } catch (Exception e) {
            throw new AmazonClientException("Error retrieving certificate and key " + certId + " from keystore", e);
        }
    }
}
