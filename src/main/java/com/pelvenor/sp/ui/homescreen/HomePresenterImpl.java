/*
 * Turns home screen actions into interactor calls and feeds the results back to the view. Most
 * actions show a loading indicator, call the interactor, and in the listener hide it and then
 * update the view or show an error. Errors show the ApiError when present, otherwise a message
 * parsed from the Throwable. Several callbacks check isViewAttached before touching the view.
 * Logout also clears the session before going to the login screen.
 */
package com.pelvenor.sp.ui.homescreen;

import com.pelvenor.sp.data.model.BannerData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;

public class HomePresenterImpl extends BasePresenterImpl implements HomePresenter {

    private HomeView mHomeView;
    private HomeInteractor mHomeInteractor;
    /**
     * Holds the duty state last requested by setOnDuty; its success callback reports this value to
     * the view.
     */
    private boolean isOnduty;
    public HomePresenterImpl(HomeView homeView, HomeInteractor homeInteractor) {
        this.mHomeView = homeView;
        this.mHomeInteractor = homeInteractor;
    }


    @Override
    public void onLogoutClicked() {
        mHomeView.showLoading();
        mHomeInteractor.logout(new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse baseResData) {
                if (isViewAttached()) {
                    mHomeView.hideLoading();
                    // The session is cleared only after the server confirms logout. On failure the
                    // user stays signed in and sees the error.
                    mHomeInteractor.clearSessionManager();
                    mHomeView.navigateToLoginScreen();
                }

            }

            @Override
            public void onFailure(ApiError error, Throwable e) {
                if (isViewAttached()) {
                    mHomeView.hideLoading();
                    if (error != null) {
                        mHomeView.showErrorMessage(error);
                    } else {
                        mHomeView.showErrorMessage(parseThrowableMessage(e));
                    }
                }
            }
        });
    }

    @Override
    public void onGetUserData() {
        // Synchronous: the stored user goes straight to the view.
        mHomeView.setUserData(mHomeInteractor.getUserData());
    }


    @Override
    public void setOnDuty(boolean onDuty) {
        // The argument is the current state, and the request asks for its opposite. Passing true
        // sends false and, on success, calls updateDuty(false, false).
        if (!onDuty)
            isOnduty = true;
        else
            isOnduty = false;

        mHomeView.showLoading();
        mHomeInteractor.setOnDuty(isOnduty, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse baseResData) {
                mHomeView.hideLoading();
                mHomeView.updateDuty(isOnduty, false);
            }

            @Override
            public void onFailure(ApiError error, Throwable e) {
                if (isViewAttached()) {
                    mHomeView.hideLoading();
                    if (error != null) {
                        mHomeView.showErrorMessage(error);
                    } else {
                        mHomeView.showErrorMessage(parseThrowableMessage(e));
                    }
                }

            }
        });

    }

    @Override
    public void clearUserDataRequired() {
        // Clears the local session without calling the server.
        mHomeInteractor.clearSessionManager();
    }

    @Override
    public void editWallet(double amount) {
        mHomeView.showLoading();
        mHomeInteractor.editWallet(amount, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse baseResData) {
                // Success only hides the loading indicator; the response is not read.
                mHomeView.hideLoading();
            }

            @Override
            public void onFailure(ApiError error, Throwable e) {
                if (isViewAttached()) {
                    mHomeView.hideLoading();
                    if (error != null) {
                        mHomeView.showErrorMessage(error);
                    } else {
                        mHomeView.showErrorMessage(parseThrowableMessage(e));
                    }
                }
            }
        });
    }

    @Override
    public void acceptRejectBooking(String bookingID, String bookingCurrentStatus, String bookingCurrentStatusText, double driverCurLatitude, double driverCurLongitude) {
        mHomeView.showLoading();
        mHomeInteractor.acceptRejectBooking(bookingID, bookingCurrentStatus, bookingCurrentStatusText, driverCurLatitude, driverCurLongitude, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse baseResData) {
               // The response is parsed whatever the status, but the view hears about the booking
               // only when the status sent was "1".
               ActiveBooking activeBooking=baseResData.toResponseModel(ActiveBooking.class);
                mHomeView.hideLoading();
               if (bookingCurrentStatus.equalsIgnoreCase("1"))
                mHomeView.updateStatus(activeBooking , bookingID);
            }

            @Override
            public void onFailure(ApiError error, Throwable e) {
                mHomeView.hideLoading();
                if (error != null) {
                    mHomeView.showErrorMessage(error);
                } else {
                    mHomeView.showErrorMessage(parseThrowableMessage(e));
                }

            }
        });

    }

    @Override
    public void getBanners(double driverCurLatitude, double driverCurLongitude) {
        // No loading indicator is shown here. Banners arrive in the background, and errors are
        // still shown to the user.
        mHomeInteractor.getBanners(driverCurLatitude, driverCurLongitude, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse baseResData) {
                // The response body becomes BannerData for the view.
                BannerData bannerData=baseResData.toResponseModel(BannerData.class);
                mHomeView.showBanners(bannerData);
            }

            @Override
            public void onFailure(ApiError error, Throwable e) {
                if (error != null) {
                    mHomeView.showErrorMessage(error);
                } else {
                    mHomeView.showErrorMessage(parseThrowableMessage(e));
                }

            }
        });

    }
}
