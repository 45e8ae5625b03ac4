/*
 * Drives the booking screen. Each public method shows the loading indicator, calls one
 * BookingInteractor operation, and on the reply hides the indicator. It then either pushes parsed
 * data into BookingView or shows an error. Replies are converted with
 * CommonResponse.toResponseModel into ActiveBooking, Data or LoginResponse, depending on the call.
 * Failures all follow one rule: a non-null ApiError is shown, otherwise the Throwable is turned
 * into text with parseThrowableMessage. accessTokenLogin and notDelivered check isViewAttached
 * before showing the loader.
 */
package com.pelvenor.sp.ui.homescreen.booking;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.model.info.Data;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenter;
import com.pelvenor.sp.ui.base.BasePresenterImpl;

public class BookingPresenterImpl extends BasePresenterImpl implements BasePresenter {

    /**
     * Both collaborators come from the constructor and are never reassigned. Every listener
     * callback below reports to this view.
     */
    private BookingView mBookingView;
    private BookingInteractor mBookingInteractor;

    public BookingPresenterImpl(BookingView bookingView, BookingInteractor bookingInteractor) {
        this.mBookingView = bookingView;
        this.mBookingInteractor = bookingInteractor;
    }

    /**
     * On success, showErrorMessage also displays the server's message for a completed
     * cancellation. The reply, parsed as ActiveBooking, then replaces the view's booking status.
     */
    public void cancelBooking(String bookingId, String reason) {
        mBookingView.showLoading();
        mBookingInteractor.cancelBooking(bookingId, reason, new BaseInteractor.ApiListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                ActiveBooking activeBooking = commonResponse.toResponseModel(ActiveBooking.class);
                mBookingView.hideLoading();
                mBookingView.showErrorMessage(commonResponse.getMessage());
                mBookingView.updateStatus(activeBooking);
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                mBookingView.hideLoading();
                if (apiError != null) {
                    mBookingView.showErrorMessage(apiError);
                } else {
                    mBookingView.showErrorMessage(parseThrowableMessage(throwable));
                }
            }
        });
    }

    /**
     * Reports the customer as not showing up. The success path matches cancelBooking: the server
     * message is shown, then the returned booking goes to updateStatus.
     */
    public void bookingNotShow(String bookingId) {
        mBookingView.showLoading();
        mBookingInteractor.bookingNotShow(bookingId, new BaseInteractor.ApiListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                ActiveBooking activeBooking = commonResponse.toResponseModel(ActiveBooking.class);
                mBookingView.hideLoading();
                mBookingView.showErrorMessage(commonResponse.getMessage());
                mBookingView.updateStatus(activeBooking);
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                mBookingView.hideLoading();
                if (apiError != null) {
                    // HTTP 409 (Conflict) additionally calls impossibleNotShow before the error is
                    // shown. Any other status code only shows the error.
                    if (apiError.getStatusCode() == 409) {
                        mBookingView.impossibleNotShow();
                    }
                    mBookingView.showErrorMessage(apiError);
                } else {
                    mBookingView.showErrorMessage(parseThrowableMessage(throwable));
                }
            }
        });
    }

    /**
     * isForCheckingStatus chooses between two outcomes. When true, the reply is used only to
     * decide whether the calculator may open. When false, the full Data is handed to updateInfo.
     */
    public void getInfo(String bookingId, boolean isForCheckingStatus) {
        mBookingView.showLoading();
        mBookingInteractor.getInfoData(bookingId, new BaseInteractor.ApiListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                Data data = commonResponse.toResponseModel(Data.class);
                mBookingView.hideLoading();
                if (isForCheckingStatus) {
                    // Proceeding is blocked only when amount logs exist and are non-empty and the
                    // requested amount is non-zero. For example, one log entry with a requested
                    // amount of 0 still navigates, as do null logs with any amount.
                    if (data.getAmountLogs() != null && !data.getAmountLogs().isEmpty() && data.getRequestedAmount() != 0) {
                        mBookingView.showErrorMessage(R.string.error_can_not_proceed);
                    } else {
                        mBookingView.navigateToCalculator();
                    }
                } else {
                    mBookingView.updateInfo(data);
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                mBookingView.hideLoading();
                if (apiError != null) {
                    mBookingView.showErrorMessage(apiError);
                } else {
                    mBookingView.showErrorMessage(parseThrowableMessage(throwable));
                }
            }
        });
    }

    /**
     * Logs in again with the stored token to refresh the booking state. Only the reply's active
     * booking is forwarded to updateStatus, and the rest of the LoginResponse is discarded.
     */
    public void accessTokenLogin() {
        if (isViewAttached()) {
            mBookingView.showLoading();
        }
        mBookingInteractor.accessTokenLogin(new BaseInteractor.ApiListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                mBookingView.hideLoading();
                LoginResponse loginResponse = commonResponse.toResponseModel(LoginResponse.class);
                mBookingView.updateStatus(loginResponse.getActiveBooking());
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                mBookingView.hideLoading();
                if (apiError != null) {
                    mBookingView.showErrorMessage(apiError);
                } else {
                    mBookingView.showErrorMessage(parseThrowableMessage(throwable));
                }
            }
        });
    }

    /**
     * Success only hides the loader and pushes no new booking state or message to the view.
     */
    public void notDelivered(String bookingId, String notDeliveredReason) {
        if (isViewAttached()) {
            mBookingView.showLoading();
        }
        mBookingInteractor.notDelivered(bookingId, notDeliveredReason, new BaseInteractor.ApiListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                mBookingView.hideLoading();
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                mBookingView.hideLoading();
                if (apiError != null) {
                    // Unlike the other methods, this passes the ApiError's message string rather
                    // than the ApiError itself.
                    mBookingView.showErrorMessage(apiError.getMessage());
                } else {
                    mBookingView.showErrorMessage(parseThrowableMessage(throwable));
                }
            }
        });
    }

    /**
     * Unlike cancelBooking, success shows no server message and only pushes the returned booking
     * to updateStatus.
     */
    public void updateStatus(String bookingId, String status, String statusText) {
        mBookingView.showLoading();
        mBookingInteractor.updateStatus(bookingId, status, statusText, new BaseInteractor.ApiListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                ActiveBooking activeBooking = commonResponse.toResponseModel(ActiveBooking.class);
                mBookingView.hideLoading();
                mBookingView.updateStatus(activeBooking);
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                mBookingView.hideLoading();
                if (apiError != null) {
                    mBookingView.showErrorMessage(apiError);
                } else {
                    mBookingView.showErrorMessage(parseThrowableMessage(throwable));
                }
            }
        });
    }

}
