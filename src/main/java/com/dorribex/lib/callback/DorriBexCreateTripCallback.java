/*
 * Listener that receives the created DorriBexCreateTrip on success, or a DorriBexError when the
 * request fails.
 */
package com.dorribex.lib.callback;

import androidx.annotation.Keep;

import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.createtrip.DorriBexCreateTrip;

@Keep
public interface DorriBexCreateTripCallback {
    void onSuccess(DorriBexCreateTrip createTrip);
    void onFailure(DorriBexError dorriBexError);
}
