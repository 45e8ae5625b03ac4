/*
 * Listener for trip summaries: a DorriBexTripSummary on success, or a DorriBexError on failure.
 */
package com.dorribex.lib.callback;

import androidx.annotation.Keep;

import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.tripsummary.DorriBexTripSummary;

@Keep
public interface DorriBexTripSummaryCallback {
    void onSuccess(DorriBexTripSummary summary);
    void onFailure(DorriBexError dorriBexError);
}
