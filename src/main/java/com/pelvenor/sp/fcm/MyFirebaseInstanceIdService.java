package com.pelvenor.sp.fcm;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Fetches the FCM registration token and hands it to the waiting FcmTokenInterface.
 */
public class MyFirebaseInstanceIdService {

    private static final long RETRY_DELAY_MS = 5000;

    public static void setCallback(final FcmTokenInterface callback) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                callback.onTokenReceived(task.getResult().getToken());
            } else {
                callback.onFailure();
            }
        });
    }

    /** Asks again after a pause, so that a failing token request does not spin. */
    public static void retry(final FcmTokenInterface callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> setCallback(callback), RETRY_DELAY_MS);
    }
}
