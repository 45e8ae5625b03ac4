/*
 * Reads and writes stored user data, and posts a card token to the server, reporting the outcome
 * through ApiListener.
 */
package com.pelvenor.sp.ui.workbalance.addcard;

import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseInteractor;

public interface AddCardInteractor extends BaseInteractor {

    LoginResponse getUserData();

    void saveUserData(LoginResponse loginResponse);

    void addCard(String cardToken, boolean defaultCard, ApiListener listener);
}
