/*
 * Drives the add-card flow between the view and the interactor. onAddCardClicked runs local field
 * checks, copies the fields into the given Paymentez Card, and runs the card's own validators.
 * Only then does it ask the view to tokenize, using the stored user's id and email. The view
 * returns the token to addCard, which posts it and, on success, marks the stored user as having a
 * card. A 401 reply clears the session and restarts the app.
 */
package com.pelvenor.sp.ui.workbalance.addcard;

import com.paymentez.android.model.Card;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.ui.workbalance.model.addcarddata.AddCardData;
import com.pelvenor.sp.util.ValidationUtil;

public class AddCardPresenterImpl extends BasePresenterImpl implements
        AddCardPresenter {

    private AddCardView mAddCardView;
    private AddCardInteractor mAddCardInteractor;

    AddCardPresenterImpl(AddCardView view, AddCardInteractor interactor) {
        mAddCardInteractor = interactor;
        mAddCardView = view;
    }

    @Override
    public void onAddCardClicked(AddCardData cardData, Card card) {
        // checkValidation guarantees the expiry splits on "/" into at least two parts, both digits,
        // the second at least four long.
        if (!checkValidation(cardData)) return;
        card.setNumber(cardData.getCardNumber());
        // Both parts are parsed as ints, so a month typed as "07" becomes 7.
        card.setExpiryMonth(Integer.parseInt(cardData.getExpiryDate().split("/")[0]));
        card.setExpiryYear(Integer.parseInt(cardData.getExpiryDate().split("/")[1]));
        card.setCVC(cardData.getCvv());
        card.setHolderName(cardData.getCardHolderName());
        // The checks run in order: number, CVC, month, then full expiry. Only the first failure is
        // shown, and both date failures use the same message.
        if (!card.validateNumber()) {
            mAddCardView.showErrorMessage(R.string.error_invalid_card_number);
        } else if (!card.validateCVC()) {
            mAddCardView.showErrorMessage(R.string.error_invalid_cvv);
        } else if (!(card.validateExpMonth())) {
            mAddCardView.showErrorMessage(R.string.error_invalid_date);
        } else if (!(card.validateExpiryDate())) {
            mAddCardView.showErrorMessage(R.string.error_invalid_date);
        } else {
            // Stored user data must exist here, since its id and email are read without a null
            // check.
            LoginResponse loginResponse = mAddCardInteractor.getUserData();
            mAddCardView.getPaymentToken(loginResponse.getId(), loginResponse.getEmail(), card);
        }
    }

    /**
     * Add Card
     */

    @Override
    public void addCard(String cardToken, boolean defaultCard) {
        mAddCardView.showLoading();
        mAddCardInteractor.addCard(cardToken, defaultCard, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse body) {
                // When the view is detached, nothing in this branch runs, including saving the
                // card-added flag.
                if (isViewAttached()) {
                    mAddCardView.hideLoading();
                    LoginResponse loginResponse = mAddCardInteractor.getUserData();
                    // The stored user is read, changed and saved back, so later reads see that a
                    // card was added.
                    loginResponse.setIsCardAdded(true);
                    mAddCardInteractor.saveUserData(loginResponse);
                    mAddCardView.showSuccessMessage(body.getMessage());
                }
            }

            @Override
            public void onFailure(ApiError error, Throwable throwable) {
                mAddCardView.hideLoading();
                if (error != null) {
                    // A 401 is handled as an ended session rather than shown as an error message.
                    if (error.getStatusCode() == 401) {
                        mAddCardInteractor.clearSessionManager();
                        mAddCardView.restartApp();
                    } else {
                        mAddCardView.showErrorMessage(error.getMessage());
                    }
                } else {
                    // With no ApiError, the transport throwable is turned into a message for
                    // display.
                    mAddCardView.showErrorMessage(parseThrowableMessage(throwable));
                }
            }
        });
    }

    /**
     * mark the card step as skipped in the stored user data
     */
    @Override
    public void setIsSkipTrue() {
        // Like onAddCardClicked, this assumes stored user data exists.
        LoginResponse loginResponse = mAddCardInteractor.getUserData();
        loginResponse.setIsCardSkip();
        mAddCardInteractor.saveUserData(loginResponse);
    }

    /**
     * check validation against all card fields
     *
     * @param data card data
     * @return isvalid
     */
    private boolean checkValidation(AddCardData data) {
        // A result of 1 means valid. Any other value is passed to showErrorMessage as the error to
        // display.
        int nameCheck = ValidationUtil.checkNameFirstAndLast(data.getCardHolderName());
        if (nameCheck != 1) {
            mAddCardView.showErrorMessage(nameCheck);
            return false;
        }

        String cardNumber = data.getCardNumber();
        if (cardNumber.length() == 0) {
            mAddCardView.showErrorMessage(R.string.error_card_number_not_empty);
            return false;
        } else if (cardNumber.length() < 12) {
            mAddCardView.showErrorMessage(R.string.error_card_length);
            return false;
        }

        // Java's split drops trailing empty parts. So "05/" splits to one part and gets the
        // not-empty error, and "/" splits to none.
        if (ValidationUtil.genericEmpty(data.getExpiryDate()) || data.getExpiryDate().split("/").length < 2 || data.getExpiryDate().split("/")[1].isEmpty()) {
            mAddCardView.showErrorMessage(R.string.error_expiry_date_not_empty);
            return false;
        } else if (data.getExpiryDate().split("/")[1].length() < 4 || !data.getExpiryDate().split("/")[0].matches("\\d+") || !data.getExpiryDate().split("/")[1].matches("\\d+")) {
            mAddCardView.showErrorMessage(R.string.error_expiry_date_format);
            return false;
        }

        // Here the CVV is only checked for being non-empty; card.validateCVC checks its content
        // afterwards.
        if (ValidationUtil.genericEmpty(data.getCvv())) {
            mAddCardView.showErrorMessage(R.string.error_card_cvv_not_empty);
            return false;
        }
        return true;
    }

}
