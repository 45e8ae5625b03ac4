/*
 * Navigation callback the tutorial presenter invokes after saving.
 */
package com.pelvenor.sp.ui.tutorial;

public interface TutorialView {

    void navigateToLogInScreen();

}
