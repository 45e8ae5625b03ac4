/*
 * Listener for trip deletion that gets a message string on success, or a DorriBexError.
 */
package com.dorribex.lib.callback;

import androidx.annotation.Keep;

import com.dorribex.lib.models.DorriBexError;

@Keep
public interface DorriBexDeleteTripCallback {
    void onSuccess(String message);
    void onFailure(DorriBexError dorriBexError);
}
