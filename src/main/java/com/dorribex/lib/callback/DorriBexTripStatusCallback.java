/*
 * Listener for trip status: a DorriBexTripStatus on success, or a DorriBexError on failure.
 */
package com.dorribex.lib.callback;

import androidx.annotation.Keep;

import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.DorriBexTripStatus;

@Keep
public interface DorriBexTripStatusCallback {
    void onSuccess(DorriBexTripStatus dorriBexTripStatus);
    void onFailure(DorriBexError dorriBexError);
}
