/*
 * Two lifecycle hooks that every presenter implements: attach and detach.
 */
package com.pelvenor.sp.ui.base;

public interface BasePresenter {
    void onAttach();

    void onDetach();
}
