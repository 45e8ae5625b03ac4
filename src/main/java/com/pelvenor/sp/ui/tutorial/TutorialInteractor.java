/*
 * Persistence contract for recording that the tutorial has been viewed.
 */
package com.pelvenor.sp.ui.tutorial;

public interface TutorialInteractor {

    void saveTutorialRead();

}
