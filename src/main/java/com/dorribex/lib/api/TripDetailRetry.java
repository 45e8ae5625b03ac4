/*
 * Runs after the token fetch started by TripDetailCallback: success requests the same trip detail
 * again with the original callback, and failure hands the token error to that callback.
 */
package com.dorribex.lib.api;

import com.dorribex.lib.callback.DorriBexCompletionCallback;
import com.dorribex.lib.models.DorriBexError;

class TripDetailRetry implements DorriBexCompletionCallback {

    final TripDetailCallback parent;

    TripDetailRetry(TripDetailCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete() {
        parent.apiClient.getTripDetail(parent.tripId, parent.callback);
    }

    @Override
    public void onFailure(DorriBexError error) {
        parent.callback.onFailure(error);
    }
}
