/*
 * Records the read flag when the button is pressed and navigates only while the view is attached.
 */
package com.pelvenor.sp.ui.tutorial;

public class TutorialPresenterImpl implements TutorialPresenter {

    private TutorialView mTutorialView;
    private TutorialInteractor mTutorialInteractor;

    /**
     * False until onAttached runs, so a click before attaching saves the flag but does not
     * navigate.
     */
    private boolean isViewAttached;

    TutorialPresenterImpl(TutorialView tutorialView) {
        mTutorialView = tutorialView;
        mTutorialInteractor = new TutorialInteractorImpl();
    }

    @Override
    public void onGetStartedClicked() {
        // The flag is saved before the attachment check, so it persists even when navigation is
        // skipped.
        mTutorialInteractor.saveTutorialRead();
        if (isViewAttached()) {
            mTutorialView.navigateToLogInScreen();
        }
    }

    @Override
    public void onAttached() {
        isViewAttached = true;
    }

    @Override
    public void onDetached() {
        isViewAttached = false;
    }

    boolean isViewAttached() {
        return isViewAttached;
    }
}
