/*
 * Listener with four outcomes: a UserProfile, completion without a value, and two separate
 * DorriBexError paths.
 */
package com.dorribex.lib.callback;

import com.dorribex.lib.models.DorriBexError;
import com.dorribex.lib.models.UserProfile;

public interface DorriBexUserCallback {
    void onSuccess(UserProfile userProfile);
    void onFailure(DorriBexError dorriBexError);
    void onComplete();
    void onError(DorriBexError dorriBexError);

}
