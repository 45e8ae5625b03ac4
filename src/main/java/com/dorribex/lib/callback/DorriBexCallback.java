/*
 * Listener that receives a DorriBexUser on success, or a DorriBexError when the request fails.
 */
package com.dorribex.lib.callback;

import androidx.annotation.Keep;

import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.DorriBexUser;

@Keep
public interface DorriBexCallback {
    void onSuccess(DorriBexUser userProfile);
    void onFailure(DorriBexError dorriBexError);
}
