package com.pelvenor.sp.data.network;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.util.DateTimeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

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
            // The extension is lowercased before the lookup, so "JPG" or "Png" are found too.
            mimeType = mimeType.toLowerCase(Locale.ROOT);
            // Unknown extensions give null here and fall back to png, as an exception does.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType);
            if (mimeType == null)
                mimeType = "image/png";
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
