package com.pelvenor.sp.data.network;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.util.DateTimeUtil;

import java.io.File;
import java.util.HashMap;

public abstract class RetrofitUtils {

    private static final String TAG = RetrofitUtils.class.getSimpleName();

    /**
     * Method to get Mime type
     *
     * @param file required file
     * @return String mime type
     */
    static String getMimeType(File file) {
        String mimeType;
        try {
            // Returns an empty string when no extension can be found in the file URI.
            mimeType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            // Only the exact uppercase "JPG" is lowercased before the lookup.
            mimeType = mimeType.equals("JPG") ? "jpg" : mimeType;
            // Unknown extensions give null here. The png fallback applies only when an exception
            // is thrown.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            mimeType = "image/png";
        }
        return mimeType;
    }

    /**
     * Empty or null values are dropped, so isAuth=false or a missing token sends no authorization
     * header.
     */
    public static HashMap apiHeader(boolean isAuth) {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("authorization", isAuth ? CommonData.getAccessToken() : null);
        builder.add("content-language", "es");
        builder.add("utcOffset", DateTimeUtil.getCurrentZoneOffset());

        return builder.build().getMap();
    }

}
