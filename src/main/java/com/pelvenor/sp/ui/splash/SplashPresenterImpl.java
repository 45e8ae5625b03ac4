/*
 * Runs the startup sequence behind the splash screen: an optional rooted-device prompt, push-token
 * registration, an app version check, and then an automatic sign-in with the stored access token.
 * init leads into registerForFcmToken, which hands this presenter to MyFirebaseInstanceIdService;
 * the token result comes back through onTokenReceived or onFailure. checkAppVersion either stops
 * at an update dialog or calls checkAccessToken, and checkAccessToken picks the next screen.
 * Asynchronous results only touch the view while isViewAttached() holds. Some storage still
 * happens after the view has detached.
 */
package com.pelvenor.sp.ui.splash;

import android.os.Bundle;

import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.AppVersion;
import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.fcm.FcmTokenInterface;
import com.pelvenor.sp.fcm.MyFirebaseInstanceIdService;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;
import com.pelvenor.sp.ui.base.BaseView;
import com.pelvenor.sp.util.RootUtil;

class SplashPresenterImpl extends BasePresenterImpl implements SplashPresenter, FcmTokenInterface {

    private SplashView mSplashView;
    private SplashInteractor mSplashInteractor;
    /**
     * Launch extras, which may be null; they are read only after a successful token login, to send
     * a NEW_MESSAGE notification to the chat screen.
     */
    private Bundle mBundle;

    SplashPresenterImpl(SplashView splashView, Bundle bundle) {
        mBundle = bundle;
        mSplashView = splashView;
        mSplashInteractor = new SplashInteractorImpl();
    }

    @Override
    public void init() {
        // On a rooted device the user decides: proceeding joins the same registration path as an
        // unrooted device, and exiting closes the screen.
        if (RootUtil.isDeviceRooted()) {
            mSplashView.showDeviceRootedAlert(new RootConfirmationListener() {
                @Override
                public void onProceed() {
                    registerForFcmToken();
                }

                @Override
                public void onExit() {
                    mSplashView.exit();
                }
            });
        } else {
            registerForFcmToken();
        }
    }

    @Override
    public void checkAppVersion() {

        if (isViewAttached()) {
            // Progress moves to 75 here and to 90 once the token login starts.
            mSplashView.showProgress(75);
        }

        mSplashInteractor.getCurrentAppVersion(new BaseInteractor.ApiListener() {


            @Override
            public void onSuccess(CommonResponse response) {

                if (isViewAttached()) {

                    // Only the first element of the returned array is read.
                    AppVersion[] appVersions = response.toResponseModel(AppVersion[].class);
                    AppVersion appVersion = appVersions[0];

                    String updateTitle = appVersion.getUpdateTitleAtPopup();
                    String updateMessage = appVersion.getUpdateMessageAtPopup();

                    // Both versions are compared with the same constant 207. For example, critical
                    // 205 and latest 210 shows a dismissible dialog (forceUpdate false), while
                    // critical 208 forces the update; either way the chain stops here and
                    // checkAccessToken is not called.
                    if (appVersion.getCriticalAndroidSPVersion() > 207 || appVersion.getLatestAndroidSPVersion() > 207) {
                        mSplashView.hideProgress();
                        mSplashView.showAppUpdateDialog(updateTitle, updateMessage, appVersion.getCriticalAndroidSPVersion() > 207);
                    } else {
                        SplashPresenterImpl.this.checkAccessToken();
                    }
                }
            }

            @Override
            public void onFailure(ApiError apiError, Throwable throwable) {
                if (isViewAttached()) {
                    mSplashView.hideProgress();

                    // Both retry callbacks run the whole version check again, so it restarts at
                    // progress 75.
                    if (apiError != null) {
                        mSplashView.showErrorMessage(apiError.getMessage(), new BaseView.OnErrorHandleCallback() {
                            @Override
                            public void onErrorCallback() {
                                checkAppVersion();
                            }
                        });
                    } else {
                        mSplashView.showErrorMessage(parseThrowableMessage(throwable), new BaseView.OnErrorHandleCallback() {
                            @Override
                            public void onErrorCallback() {
                                checkAppVersion();
                            }
                        });
                    }
                }
            }
        });

    }

    @Override
    public void checkAccessToken() {

        String accessToken = mSplashInteractor.getAccessToken();

        // With no stored token there is no network call; the tutorial-read flag chooses between
        // the login screen and the tutorial.
        if (accessToken == null || accessToken.isEmpty()) {

            if (isViewAttached()) {
                mSplashView.hideProgress();
                if (mSplashInteractor.getTutorialRead()) {
                    mSplashView.navigateToLogInScreen();
                } else {
                    mSplashView.navigateToTutorialScreen();
                }
            }

        } else {

            if (isViewAttached()) {
                mSplashView.showProgress(90);
            }

            mSplashInteractor.accessTokenLogin(new BaseInteractor.ApiListener() {
                @Override
                public void onSuccess(CommonResponse commonResponse) {

                    final LoginResponse loginResponse = commonResponse.toResponseModel(LoginResponse.class);

                    // User data and the DorriBex id are saved even if the view has detached. Only
                    // navigation waits for an attached view.
                    mSplashInteractor.saveUserData(loginResponse);

                    // The id is stored only when the token is non-null and non-empty, so an empty
                    // value never replaces an earlier one.
                    if(loginResponse.getDriver().getDorriBexToken() != null && loginResponse.getDriver().getDorriBexToken().length() > 0) {
                        CommonData.saveDorriBexId(loginResponse.getDriver().getDorriBexToken());
                    }

                    if (isViewAttached()) {

                        // The checks run in order: email first, then admin, then the notification
                        // type. An account with a verified email but no admin approval goes to
                        // verification even when the bundle holds a NEW_MESSAGE notification.
                        if (!loginResponse.isEmailVerified()) {
                            mSplashView.navigateToOTPScreen(loginResponse);
                        } else if (!loginResponse.isAdminVerified()) {
                            mSplashView.navigateToVerificationScreen(loginResponse);
                        } else {
                            // Calling equalsIgnoreCase on the literal tolerates a missing
                            // notificationType, since getString would then return null.
                            if (mBundle != null && "NEW_MESSAGE".equalsIgnoreCase(mBundle.getString("notificationType"))) {
                                mSplashView.navigateToChatScreen(mBundle);
                            } else {
                                mSplashView.navigateToHomeScreen(loginResponse, true);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(ApiError apiError, Throwable throwable) {
                    if (isViewAttached()) {
                        mSplashView.hideProgress();

                        if (apiError != null) {

                            // A 401 clears the session and sends the user to login with no retry.
                            // Any other error offers a retry of checkAccessToken, which reads the
                            // stored token again.
                            if (apiError.getStatusCode() == 401) {
                                mSplashInteractor.clearSessionManager();
                                mSplashView.navigateToLogInScreen();
                            } else {
                                mSplashView.showErrorMessage(apiError.getMessage(), new BaseView.OnErrorHandleCallback() {
                                    @Override
                                    public void onErrorCallback() {
                                        SplashPresenterImpl.this.checkAccessToken();
                                    }
                                });
                            }

                        } else {
                            mSplashView.showErrorMessage(parseThrowableMessage(throwable), new BaseView.OnErrorHandleCallback() {
                                @Override
                                public void onErrorCallback() {
                                    SplashPresenterImpl.this.checkAccessToken();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void registerForFcmToken() {
        // Without a network, or without Play services, this returns before registering and nothing
        // else in the chain runs until it is called again. Only the network case shows a message.
        if (!mSplashView.isNetworkConnected()) {
            mSplashView.showNetworkError();
            return;
        }

        if (!mSplashView.isPlayServiceAvailable()) {
            return;
        }

        // From here the outcome arrives asynchronously through onTokenReceived or onFailure.
        MyFirebaseInstanceIdService.setCallback(this);
    }

    @Override
    public void onTokenReceived(String token) {
        // The token is saved even when the view has detached; only the view notification needs an
        // attached view.
        mSplashInteractor.saveFcmToken(token);

        if (isViewAttached()) {
            mSplashView.onFcmTokenReceived();
        }
    }

    @Override
    public void onFailure() {
        // Retries happen only while attached; a failure after detaching is dropped.
        if (isViewAttached()) {
            MyFirebaseInstanceIdService.retry(this);
        }
    }
}
