package com.dorribex.lib.callback;

import android.location.Location;

import androidx.annotation.Keep;

import com.dorribex.lib.models.DorriBexError;

@Keep
public interface DorriBexLocationCallback {
    void location(Location loc);
    void onFailure(DorriBexError dorriBexError);

}
