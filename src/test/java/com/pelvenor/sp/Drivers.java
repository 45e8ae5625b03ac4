/*
 * Signs in a new driver through the app's own Retrofit API, leaving the device in the state a real
 * log-in would. It registers with a random e-mail, has the backend replacement approve it, logs in
 * and saves the token, then sets duty with an authenticated header and saves the user data. The
 * authenticated header is built only after the token is saved.
 */
package com.pelvenor.sp;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiInterface;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.data.network.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import backend.Backend;

/** A driver the backend replacement knows and approves, signed in on this device (as log-in stores it). */
@SuppressWarnings("unchecked")
public final class Drivers {

    /** Returns the driver's e-mail. */
    public static String signIn(Backend backend, boolean onDuty) throws Exception {
        ApiInterface api = RestClient.getApiInterface();
        HashMap<String, String> noAuth = RetrofitUtils.apiHeader(false);
        // A random UUID keeps e-mails unique across tests and across repeated calls on the same
        // backend.
        String email = "driver-" + UUID.randomUUID() + "@example.com";
        HashMap<String, String> form = new HashMap<>();
        form.put("name", "Ana");
        form.put("lastName", "Ruiz");
        form.put("email", email);
        form.put("password", "secret12");
        // The register reply is not read; a registration that failed would first show at login,
        // where body() could then be null.
        api.register(noAuth, form).execute();
        backend.approveDriver(email);
        Map<String, String> login = new HashMap<>();
        login.put("email", email);
        login.put("password", "secret12");
        CommonResponse res = api.login(noAuth, login).execute().body();
        LoginResponse user = res.toResponseModel(LoginResponse.class);
        CommonData.saveAccessToken(user.getToken());
        Map<String, String> duty = new HashMap<>();
        duty.put("onDutyFlag", String.valueOf(onDuty));
        HashMap<String, String> auth = RetrofitUtils.apiHeader(true);
        api.setOnduty(auth, duty).execute();
        // The local copy is given the same flag that was sent, so the saved user matches the
        // server without fetching it again.
        user.setOnDutyFlag(onDuty);
        CommonData.saveUserData(user);
        return email;
    }
}
