/*
 * Contract shared by interactors: a generic success and failure callback for API calls, plus
 * session clearing and access-token lookup.
 */
package com.pelvenor.sp.ui.base;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;

public interface BaseInteractor {

    public interface ApiListener<T extends CommonResponse> {
        void onSuccess(T commonResponse);
        void onFailure(ApiError apiError, Throwable throwable);
    }

    void clearSessionManager();

    String getAccessToken();

}
