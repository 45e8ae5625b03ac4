/*
 * Drives the map screen's booking actions. Each request method shows the view's loader and calls
 * the interactor; in the callback it hides the loader and either passes the parsed booking or
 * login data to the view or shows an error. Every callback checks mMapView for null first. Server
 * errors are shown by passing the ApiError object itself, while transport failures are turned into
 * text by the base class.
 */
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
    private MapView mMapView;
    private MapInteractor mMapInteractor;

    public MapPresenterImpl(MapView mapView, MapInteractor mapInteractor) {
        mMapView = mapView;
        mMapInteractor = mapInteractor;
    }

    @Override
    public void onDestroy() {
        // No other method may be called after this, since every call uses both fields. A request
        // still in flight then answers to no view, so its loader goes now and its callbacks
        // return at once.
        mMapView.hideLoading();
        mMapView = null;
        mMapInteractor = null;
    }

    @Override
    public void updateLocation(Location location) {
        // No loader and no callback are involved; the interactor only stores the location for
        // later status updates.
        mMapInteractor.updateLocation(location);
    }

    @Override
    public void cancelBooking(String id, String reason) {
        mMapView.showLoading();
        mMapInteractor.cancelBooking(id, reason, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                if (mMapView == null) {
                    return;
                }
                // The response data is converted into an ActiveBooking, which is then handed to
                // the view after the message.
                ActiveBooking activeBooking = commonResponse.toResponseModel(ActiveBooking.class);

                mMapView.hideLoading();
                // The server's message from a successful cancel is shown through the view's
                // showErrorMessage method.
                mMapView.showErrorMessage(commonResponse.getMessage());
                mMapView.updateStatus(activeBooking);
            }

            @Override
            public void onFailure(ApiError apiError, Throwable error) {
                if (mMapView == null) {
                    return;
                }
                mMapView.hideLoading();
                if (apiError != null) {
                    mMapView.showErrorMessage(apiError);
                } else {
                    mMapView.showErrorMessage(parseThrowableMessage(error));
                }
            }
        });
    }

    @Override
    public void acceptRejectBooking(String id, String bookingCurrentStatus, String currentStatusText,
                                    double latitude, double longitude) {
        mMapView.showLoading();
        mMapInteractor.acceptRejectBooking(id, bookingCurrentStatus, currentStatusText, latitude, longitude,
                new BaseInteractor.ApiListener() {
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        if (mMapView == null) {
                            return;
                        }
                        ActiveBooking activeBooking = commonResponse.toResponseModel(ActiveBooking.class);

                        mMapView.hideLoading();
                        // Only a status of "1", compared ignoring case, passes the returned
                        // booking to the view; any other status just hides the loader.
                        if (bookingCurrentStatus.equalsIgnoreCase("1")) {
                            mMapView.updateStatus(activeBooking);
                        }
                    }

                    @Override
                    public void onFailure(ApiError apiError, Throwable error) {
                        if (mMapView == null) {
                            return;
                        }
                        mMapView.hideLoading();
                        if (apiError != null) {
                            mMapView.showErrorMessage(apiError);
                        } else {
                            mMapView.showErrorMessage(parseThrowableMessage(error));
                        }
                    }
                });
    }

    @Override
    public void accessTokenLogin(int toWhere) {
        mMapView.showLoading();
        mMapInteractor.accessTokenLogin(new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                if (mMapView == null) {
                    return;
                }
                mMapView.hideLoading();
                LoginResponse loginResponse = commonResponse.toResponseModel(LoginResponse.class);
                // The user data from the login is saved before either view call runs.
                CommonData.saveUserData(loginResponse);
                // A positive toWhere is passed back through sendToWhere, so 2 calls
                // sendToWhere(2); zero or a negative value refreshes the view with the login data
                // instead.
                if (toWhere > 0) {
                    mMapView.sendToWhere(toWhere);
                } else {
                    mMapView.updateData(loginResponse);
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable error) {
                if (mMapView == null) {
                    return;
                }
                mMapView.hideLoading();
                if (apiError != null) {
                    mMapView.showErrorMessage(apiError);
                } else {
                    mMapView.showErrorMessage(parseThrowableMessage(error));
                }
            }
        });
    }

    @Override
    public void updateStatus(String id, String currentStatus, String currentStatusText) {
        mMapView.showLoading();
        mMapInteractor.updateStatus(id, currentStatus, currentStatusText, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                if (mMapView == null) {
                    return;
                }
                ActiveBooking activeBooking = commonResponse.toResponseModel(ActiveBooking.class);

                mMapView.hideLoading();
                // The booking returned after the status change is always passed to the view,
                // whatever status was sent.
                mMapView.updateStatus(activeBooking);
            }

            @Override
            public void onFailure(ApiError apiError, Throwable error) {
                if (mMapView == null) {
                    return;
                }
                mMapView.hideLoading();
                if (apiError != null) {
                    mMapView.showErrorMessage(apiError);
                } else {
                    mMapView.showErrorMessage(parseThrowableMessage(error));
                }
            }
        });
    }
}
