/*
 * View contract adding one success callback that receives the confirmed amount.
 */
package com.pelvenor.sp.ui.calculatefare;

import com.pelvenor.sp.ui.base.BaseView;

public interface CalculateFareView extends BaseView {


    void showSuccessMessage(String msg);

}
