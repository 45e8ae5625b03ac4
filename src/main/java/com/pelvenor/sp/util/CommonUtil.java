package com.pelvenor.sp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationManagerCompat;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class CommonUtil {

    private CommonUtil() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Third-party (white label) drivers are not paid through the app, so they see no earnings or
     * wallet.
     */
    public static boolean hasToShowEarnings(LoginResponse loginResponse) {
        return !loginResponse.isWhiteLabel();
    }

    /**
     * Whether the user allows this app's notifications.
     */
    public static boolean isNotificationsActive(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The status chip's background: completed orders use the accepted style, cancelled or rejected
     * ones the refused style, and any other status the pending style.
     */
    @DrawableRes
    public static int getOrderStatusBgColor(String statusText) {
        if ("COMPLETED".equalsIgnoreCase(statusText)) {
            return R.drawable.border_order_accepted;
        }
        if (statusText != null && (statusText.toUpperCase().startsWith("CANCELLED")
                || statusText.toUpperCase().startsWith("REJECTED"))) {
            return R.drawable.border_order_refused;
        }
        return R.drawable.border_order_pending;
    }

    /**
     * Copies the object's top-level pairs into a map. Every value becomes a String: nested objects
     * and arrays as their JSON text, JSON null as "null".
     */
    public static HashMap<String, String> toMap(JSONObject object) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, String.valueOf(object.get(key)));
        }
        return map;
    }
}
