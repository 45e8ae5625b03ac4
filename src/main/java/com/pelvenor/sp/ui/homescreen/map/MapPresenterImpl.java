package com.pelvenor.sp.ui.homescreen.map;

import android.location.Location;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;

public class MapPresenterImpl extends BasePresenterImpl implements MapPresenter {
    private MapView mHomeView;
    private MapInteractor mMapInteractor;

    public MapPresenterImpl(MapView mapView, MapInteractor mapInteractor) {
        mHomeView = mapView;
        mMapInteractor = mapInteractor;
    }

    @Override
    public void onDestroy() {
        // No other method may be called after this, since every call uses both fields. A request
        // still in flight then answers to no view, so its loader goes now and its callbacks
        // return at once.
        mHomeView.hideLoading();
        mHomeView = null;
        mMapInteractor = null;
    }

    @Override
    public void updateLocation(Location location) {
        mMapInteractor.updateLocation(location);
    }

    @Override
    public void cancelBooking(String id, String reason) {
        mHomeView.showLoading();
        mMapInteractor.cancelBooking(id, reason, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                if (mHomeView == null) {
                    return;
                }
                // The response body is converted into the booking the view displays.
                ActiveBooking activeBooking = commonResponse.toResponseModel(ActiveBooking.class);

                mHomeView.hideLoading();
                // The server's message goes through showErrorMessage, because MapView has no
                // separate success call.
                mHomeView.showErrorMessage(commonResponse.getMessage());
                mHomeView.updateStatus(activeBooking);
            }

            @Override
            public void onFailure(ApiError apiError, Throwable error) {
                if (mHomeView == null) {
                    return;
                }
                // Every failure path hides loading first, whichever error kind arrived.
                mHomeView.hideLoading();
                if (apiError != null) {
                    mHomeView.showErrorMessage(apiError);
                } else {
                    mHomeView.showErrorMessage(parseThrowableMessage(error));
                }
            }
        });
    }

    @Override
    public void acceptRejectBooking(String id, String bookingCurrentStatus, String currentStatusText,
                                    double latitude, double longitude) {
        mHomeView.showLoading();
        mMapInteractor.acceptRejectBooking(id, bookingCurrentStatus, currentStatusText, latitude, longitude,
                new BaseInteractor.ApiListener() {
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        if (mHomeView == null) {
                            return;
                        }
                        ActiveBooking activeBooking = commonResponse.toResponseModel(ActiveBooking.class);

                        mHomeView.hideLoading();
                        // Only status "1", compared ignoring case, pushes the returned booking to
                        // the view. Other statuses just hide loading.
                        if (bookingCurrentStatus.equalsIgnoreCase("1")) {
                            mHomeView.updateStatus(activeBooking);
                        }
                    }

                    @Override
                    public void onFailure(ApiError apiError, Throwable error) {
                        if (mHomeView == null) {
                            return;
                        }
                        mHomeView.hideLoading();
                        if (apiError != null) {
                            mHomeView.showErrorMessage(apiError);
                        } else {
                            mHomeView.showErrorMessage(parseThrowableMessage(error));
                        }
                    }
                });
    }

    @Override
    public void accessTokenLogin(int toWhere) {
        mHomeView.showLoading();
        mMapInteractor.accessTokenLogin(new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                if (mHomeView == null) {
                    return;
                }
                mHomeView.hideLoading();
                LoginResponse loginResponse = commonResponse.toResponseModel(LoginResponse.class);
                // User data is stored before navigation or refresh, so the next screen reads the
                // new values.
                CommonData.saveUserData(loginResponse);
                // For example, toWhere 3 calls sendToWhere(3), while toWhere 0 calls
                // updateData(loginResponse).
                if (toWhere > 0) {
                    mHomeView.sendToWhere(toWhere);
                } else {
                    mHomeView.updateData(loginResponse);
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable error) {
                if (mHomeView == null) {
                    return;
                }
                mHomeView.hideLoading();
                if (apiError != null) {
                    mHomeView.showErrorMessage(apiError);
                } else {
                    mHomeView.showErrorMessage(parseThrowableMessage(error));
                }
            }
        });
    }

    @Override
    public void updateStatus(String id, String currentStatus, String currentStatusText) {
        mHomeView.showLoading();
        mMapInteractor.updateStatus(id, currentStatus, currentStatusText, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                if (mHomeView == null) {
                    return;
                }
                // Any successful status change replaces the view's booking with the server's copy.
                ActiveBooking activeBooking = commonResponse.toResponseModel(ActiveBooking.class);

                mHomeView.hideLoading();
                mHomeView.updateStatus(activeBooking);
            }

            @Override
            public void onFailure(ApiError apiError, Throwable error) {
                if (mHomeView == null) {
                    return;
                }
                mHomeView.hideLoading();
                if (apiError != null) {
                    mHomeView.showErrorMessage(apiError);
                } else {
                    mHomeView.showErrorMessage(parseThrowableMessage(error));
                }
            }
        });
    }
}
