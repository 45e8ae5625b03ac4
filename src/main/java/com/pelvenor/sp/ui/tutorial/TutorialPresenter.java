/*
 * Presenter contract: the button action plus attach and detach lifecycle hooks.
 */
package com.pelvenor.sp.ui.tutorial;

public interface TutorialPresenter  {

    void onGetStartedClicked();

    void onAttached();

    void onDetached();
}
