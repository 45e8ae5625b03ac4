package com.pelvenor.sp.ui.base;

import com.pelvenor.sp.MyApplication;
import com.pelvenor.sp.R;

import java.io.IOException;

/**
 * Base of every presenter: tracks whether its view is attached and turns transport failures into
 * the text shown by view.showErrorMessage.
 */
public abstract class BasePresenterImpl implements BasePresenter {
    private boolean isViewAttached;

    @Override
    public void onAttach() {
        isViewAttached = true;
    }

    @Override
    public void onDetach() {
        isViewAttached = false;
    }

    protected boolean isViewAttached() {
        return isViewAttached;
    }

    /**
     * Network and timeout failures (IOException) get the bad-connection text; anything else,
     * null included, gets the generic can-not-proceed text.
     */
    protected String parseThrowableMessage(Throwable throwable) {
        if (throwable instanceof IOException) {
            return MyApplication.getAppContext().getString(R.string.error_bad_connection_try_again);
        }
        return MyApplication.getAppContext().getString(R.string.error_can_not_proceed);
    }
}
