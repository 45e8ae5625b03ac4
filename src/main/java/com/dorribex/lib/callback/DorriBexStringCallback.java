/*
 * General-purpose listener for a string result, or a DorriBexError.
 */
package com.dorribex.lib.callback;

import com.dorribex.lib.models.DorriBexError;

public interface DorriBexStringCallback {
    void onSuccess(String message);
    void onFailure(DorriBexError error);
}
