/*
 * Writes a true tutorial-read flag to CommonData; nothing here clears it.
 */
package com.pelvenor.sp.ui.tutorial;

import com.pelvenor.sp.data.db.CommonData;

public class TutorialInteractorImpl implements TutorialInteractor {
    @Override
    public void saveTutorialRead() {
        CommonData.saveTutorialRead(true);
    }
}
