package com.pelvenor.sp.util;

import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

    private IntentUtil() {
    }

    /**
     * An intent that opens the url in whatever app views it, usually the browser.
     */
    public static Intent openLink(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
