/*
 * Screen contract for earnings: adds a chart-data callback to the base view.
 */
package com.pelvenor.sp.ui.earnings;

import com.pelvenor.sp.data.model.earnings.Data;
import com.pelvenor.sp.ui.base.BaseView;

public interface EarningsView extends BaseView {
    void setDataToChart(Data data);
}
