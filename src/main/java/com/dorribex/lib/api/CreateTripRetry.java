/*
 * Links a token refresh back to trip creation: once the token is fetched, createTrip runs again
 * with the parent's stored coordinates and callback; a failed refresh goes to that callback.
 */
package com.dorribex.lib.api;

import com.dorribex.lib.callback.DorriBexCompletionCallback;
import com.dorribex.lib.models.DorriBexError;

class CreateTripRetry implements DorriBexCompletionCallback {

    final CreateTripCallback parent;

    CreateTripRetry(CreateTripCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete() {
        parent.apiClient.createTrip(parent.originCoords, parent.destinationCoords, parent.callback);
    }

    @Override
    public void onFailure(DorriBexError error) {
        parent.callback.onFailure(error);
    }
}
