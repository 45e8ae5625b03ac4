/*
 * Listener for trip sync that gets a message string, or a DorriBexError.
 */
package com.dorribex.lib.callback;

import androidx.annotation.Keep;

import com.dorribex.lib.models.DorriBexError;

@Keep
public interface DorriBexSyncTripCallback {
    void  onSuccess(String message);
    void onFailure(DorriBexError dorriBexError);
}
