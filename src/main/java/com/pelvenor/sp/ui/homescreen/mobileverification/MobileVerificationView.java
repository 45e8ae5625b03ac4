/*
 * Screen contract that adds the call reporting success and closing the screen.
 */
package com.pelvenor.sp.ui.homescreen.mobileverification;

import com.pelvenor.sp.ui.base.BaseView;

/**
 * MobileVerificationView interface.
 */
public interface MobileVerificationView  extends BaseView {
    void setResultOkAndFinish();
}
