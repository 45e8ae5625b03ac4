/*
 * Listener for trip detail: a DorriBexTripDetail on success, or a DorriBexError on failure.
 */
package com.dorribex.lib.callback;

import androidx.annotation.Keep;

import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.gettrip.DorriBexTripDetail;

@Keep
public interface DorriBexTripDetailCallback {
    void onSuccess(DorriBexTripDetail tripDetail);
    void onFailure(DorriBexError dorriBexError);
}
