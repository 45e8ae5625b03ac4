package com.pelvenor.sp.fcm;

/**
 * Callback pair for reporting a received token string or a failure.
 */
public interface FcmTokenInterface {
    void onTokenReceived(String token);

    void onFailure();
}
