package com.pelvenor.sp.ui.base;

import com.pelvenor.sp.data.db.CommonData;

/**
 * Base of every interactor: session access backed by CommonData.
 */
public abstract class BaseInteractorImpl implements BaseInteractor {

    /**
     * Wipes the stored session (token, user and the rest of CommonData).
     */
    @Override
    public void clearSessionManager() {
        CommonData.clearData();
    }

    @Override
    public String getAccessToken() {
        return CommonData.getAccessToken();
    }
}
