// Stand-in for the Paymentez SDK: card tokenising is billing, so every addCard is answered unpaid (an error), never with a token.
package com.paymentez.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.paymentez.android.model.Card;
import com.paymentez.android.rest.TokenCallback;
import com.paymentez.android.rest.model.PaymentezError;

public final class Paymentez {
    private static boolean testMode;
    private static String appCode;
    private static String appKey;

    private Paymentez() {
    }

    public static void setEnvironment(boolean isTestMode, String paymentezClientAppCode, String paymentezClientAppKey) {
        testMode = isTestMode;
        appCode = paymentezClientAppCode;
        appKey = paymentezClientAppKey;
    }

    /**
     * No payment service is contracted here: the answer is always the unpaid error, on the main
     * thread as a network answer would come.
     */
    public static void addCard(Context context, String uid, String email, Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new PaymentezError("Unpaid",
                        "El servicio de pagos con tarjeta no está contratado.",
                        "Card tokenising is a paid service and no payment account is active for app code " + appCode));
            }
        });
    }
}
