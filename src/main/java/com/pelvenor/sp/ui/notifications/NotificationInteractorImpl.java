/*
 * Performs the notification API calls through an ApiInterface created from the given Retrofit
 * instance. Each method builds a query map with CommonParams, sends it with the header from
 * RetrofitUtils.apiHeader(true), and enqueues it without blocking. The ResponseResolver outcomes
 * are mapped onto the listener. A body becomes onSuccess with a CommonResponse, a structured
 * ApiError becomes onFailure(error, null), and a transport Throwable becomes onFailure(null, t).
 * Callers tell the two failure kinds apart by which argument is non-null.
 */
package com.pelvenor.sp.ui.notifications;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.CommonParams;
import com.pelvenor.sp.data.network.ResponseResolver;
import com.pelvenor.sp.data.network.RetrofitUtils;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BaseInteractorImpl;

import retrofit2.Retrofit;

public class NotificationInteractorImpl extends BaseInteractorImpl implements NotificationInteractor {

    private ApiInterface mApiInterface;
    private Retrofit mRetrofit;

    NotificationInteractorImpl(Retrofit retrofit) {
        mRetrofit = retrofit;
        mApiInterface = mRetrofit.create(ApiInterface.class);

    }

    @Override
    public void getNotification(int limit, int skip, BaseInteractor.ApiListener apiListener) {
        // For limit 10 and skip 20 the map holds limit=10 and skip=20.
        CommonParams commonParams = new CommonParams.Builder().add("limit",limit).add("skip",skip).build();
        mApiInterface.getAllNotifications(
                RetrofitUtils.apiHeader(true),
                commonParams.getMap()).enqueue(new ResponseResolver() {
            @Override
            public void onSuccess(Object body) {
                // The body is cast to CommonResponse before the listener receives it.
                apiListener.onSuccess((CommonResponse) body);
            }

            @Override
            public void onError(ApiError error) {
                apiListener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable t) {
                apiListener.onFailure(null, t);
            }
        });
    }

    @Override
    public void readAllNotifications(boolean markRead, boolean mark, BaseInteractor.ApiListener apiListener) {
        // Only markRead goes into the request, as markAllAsRead; the mark argument is not sent.
        CommonParams commonParams = new CommonParams.Builder().add("markAllAsRead",markRead).build();
        mApiInterface.readAllNotifications(
                RetrofitUtils.apiHeader(true),
                commonParams.getMap()).enqueue(new ResponseResolver() {
            @Override
            public void onSuccess(Object body) {
                apiListener.onSuccess((CommonResponse) body);
            }

            @Override
            public void onError(ApiError error) {
                apiListener.onFailure(error, null);
            }

            @Override
            public void onFailure(Throwable t) {
                apiListener.onFailure(null, t);
            }
        });
    }
}
