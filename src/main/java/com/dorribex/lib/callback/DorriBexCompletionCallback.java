package com.dorribex.lib.callback;

import com.dorribex.lib.models.DorriBexError;

/**
 * Signals completion with no result; failures carry a DorriBexError instead.
 */
public interface DorriBexCompletionCallback {
    void onComplete();
    void onFailure(DorriBexError error);
}
