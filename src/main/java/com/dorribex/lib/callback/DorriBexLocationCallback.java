/*
 * Listener whose location method receives a Location; failures arrive as a DorriBexError instead.
 */
package com.dorribex.lib.callback;

import android.location.Location;

import androidx.annotation.Keep;

import com.dorribex.lib.models.DorriBexError;

@Keep
public interface DorriBexLocationCallback {
    void location(Location location);
    void onFailure(DorriBexError dorriBexError);

}
