/*
 * Drives the proof-of-delivery screen by passing each request to the interactor and handling the
 * reply in an ApiListener callback, where the CommonResponse is converted into a model and handed
 * to the activity. The two booking calls also write the returned ActiveBooking into the user data
 * kept by CommonData before the view is told, so the stored session follows the server's booking
 * state even after the view is gone. Each callback checks isViewAttached before touching the view.
 * Failures show the ApiError when there is one, and otherwise the text parsed from the Throwable.
 */
package com.pelvenor.sp.ui.homescreen.proof;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.model.LoginResponse.Image;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;

import java.io.File;

/**
 * Holds the view and interactor received at construction, and neither is reassigned afterwards.
 */
public class ProofDeliveryPresenter extends BasePresenterImpl {

    private ProofDeliveryActivity mProofDeliveryView;
    private ProofDeliveryInteractor mProofDeliveryInteractor;

    public ProofDeliveryPresenter(ProofDeliveryActivity view, ProofDeliveryInteractor interactor) {
        this.mProofDeliveryView = view;
        this.mProofDeliveryInteractor = interactor;
    }

    /**
     * Shows the loading state and uploads the file. On success the response body is converted into
     * an Image and passed to the view's onImageUploaded.
     */
    public void onImageUpload(File file) {
        mProofDeliveryView.showLoading();
        mProofDeliveryInteractor.uploadImage(file, new BaseInteractor.ApiListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // The conversion runs whether or not the view is attached. Only the hand-off to
                // the view is skipped when it is detached.
                Image image = commonResponse.toResponseModel(Image.class);
                if (isViewAttached()) {
                    mProofDeliveryView.onImageUploaded(image);
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable t) {
                if (isViewAttached()) {
                    mProofDeliveryView.hideLoading();
                    // A non-null ApiError means the server replied with an error body. Otherwise
                    // the failure came from the call itself, so the message is taken from the
                    // Throwable.
                    if (apiError != null) {
                        mProofDeliveryView.showErrorMessage(apiError);
                    } else
                        mProofDeliveryView.showErrorMessage(parseThrowableMessage(t));
                }
            }
        });
    }

    public void setProofOfDelivery(String bookingId, String imageUrl) {
        // Sends the booking id and image URL, and the response body carries the updated
        // ActiveBooking.
        mProofDeliveryInteractor.setProofOfDelivery(bookingId, imageUrl, new BaseInteractor.ApiListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                ActiveBooking activeBooking = commonResponse.toResponseModel(ActiveBooking.class);
                // This is a read-modify-write of the stored user data. The active booking is
                // replaced and saved back before the view check, so the saved copy is updated even
                // if the activity was destroyed while the call was running.
                LoginResponse userData = CommonData.getUserData();
                userData.setActiveBooking(activeBooking);
                CommonData.saveUserData(userData);
                if (isViewAttached()) {
                    mProofDeliveryView.hideLoading();
                    mProofDeliveryView.finishSetProofOfDelivery(userData);
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable t) {
                if (isViewAttached()) {
                    mProofDeliveryView.hideLoading();
                    if (apiError != null) {
                        mProofDeliveryView.showErrorMessage(apiError);
                    } else
                        mProofDeliveryView.showErrorMessage(parseThrowableMessage(t));
                }
            }
        });
    }

    /**
     * Follows the same flow as setProofOfDelivery, but proves delivery with a code instead of an
     * image URL, and shows the loading state before the call.
     */
    public void setProofOfDeliveryCode(String bookingId, String code) {
        mProofDeliveryView.showLoading();
        mProofDeliveryInteractor.setProofOfDeliveryCode(bookingId, code, new BaseInteractor.ApiListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                ActiveBooking activeBooking = commonResponse.toResponseModel(ActiveBooking.class);
                LoginResponse userData = CommonData.getUserData();
                userData.setActiveBooking(activeBooking);
                CommonData.saveUserData(userData);
                if (isViewAttached()) {
                    mProofDeliveryView.hideLoading();
                    mProofDeliveryView.finishSetProofOfDelivery(userData);
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable t) {
                if (isViewAttached()) {
                    mProofDeliveryView.hideLoading();
                    if (apiError != null) {
                        mProofDeliveryView.showErrorMessage(apiError);
                    } else
                        mProofDeliveryView.showErrorMessage(parseThrowableMessage(t));
                }
            }
        });
    }

}
