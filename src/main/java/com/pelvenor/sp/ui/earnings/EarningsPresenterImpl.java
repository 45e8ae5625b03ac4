/*
 * Loads a driver's earnings for a chosen date range and hands them to the chart view. The
 * presenter passes the range to the interactor. Its listener either converts the response into the
 * earnings Data model for the chart or turns the failure into a single error message. Attach and
 * detach do nothing.
 */
package com.pelvenor.sp.ui.earnings;

import com.pelvenor.sp.data.model.CommonResponse;
import com.pelvenor.sp.data.model.earnings.Data;
import com.pelvenor.sp.data.network.ApiError;
import com.pelvenor.sp.ui.base.BaseInteractor;
import com.pelvenor.sp.ui.base.BasePresenterImpl;

public class EarningsPresenterImpl extends BasePresenterImpl implements EarningsPresenter {

    private EarningsView earningsView;
    private EarningsInteractorImpl earningsInteractorImpl;

    public EarningsPresenterImpl(EarningsView earningsView, EarningsInteractorImpl earningsInteractor) {
        this.earningsView=earningsView;
        this.earningsInteractorImpl=earningsInteractor;

    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onDateSelected(String startDate, String endDate) {

        // No loading indicator is shown while the request runs. The view only hears back through
        // one of the two callbacks.
        earningsInteractorImpl.getDriverEarnings(startDate, endDate, new BaseInteractor.ApiListener() {
            @Override
            public void onSuccess(CommonResponse response) {
                Data data=response.toResponseModel(Data.class);
                earningsView.setDataToChart(data);

            }

            @Override
            public void onFailure(ApiError error, Throwable e) {
                // A server-side ApiError carries its own message. Otherwise the base presenter's
                // parseThrowableMessage turns the Throwable into text.
                if (error != null) {
                    earningsView.showErrorMessage(error.getMessage());
                } else {
                    earningsView.showErrorMessage(parseThrowableMessage(e));
                }
            }
        });

    }
}
