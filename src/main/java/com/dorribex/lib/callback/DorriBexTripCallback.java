/*
 * Listener that gets a message string on success, or a DorriBexError on failure.
 */
package com.dorribex.lib.callback;

import androidx.annotation.Keep;

import com.dorribex.lib.models.DorriBexError;

@Keep
public interface DorriBexTripCallback {
    void onSuccess(String message);
    void onFailure(DorriBexError error);
}
