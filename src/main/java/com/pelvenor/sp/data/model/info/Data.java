/*
 * Gson model for a payload that carries a list of AmountLog entries next to accepted and requested
 * amounts, a total time, a payment method and a flag for whether the timer has started. Gson fills
 * the fields by their serialized names, and callers read them through the getters.
 */
package com.pelvenor.sp.data.model.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    @SerializedName("amountLogs")
    @Expose
    private List<AmountLog> amountLogs = null;

    @SerializedName("totalTime")
    @Expose
    private Double totalTime;

    @SerializedName("acceptedAmount")
    @Expose
    private double acceptedAmount;

    @SerializedName("requestedAmount")
    @Expose
    private double requestedAmount;

    @SerializedName("paymentMethod")
    @Expose
    private String paymentMethod;

    @SerializedName("isTimeStarted")
    @Expose
    private boolean isTimeStarted;

    public List<AmountLog> getAmountLogs() {
        return amountLogs;
    }

    public void setAmountLogs(List<AmountLog> amountLogs) {
        this.amountLogs = amountLogs;
    }

    public double getAcceptedAmount() {
        return acceptedAmount;
    }

    public void setAcceptedAmount(double acceptedAmount) {
        this.acceptedAmount = acceptedAmount;
    }

    public double getRequestedAmount() {
        return requestedAmount;
    }

    public void setRequestedAmount(double requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public Double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Double totalTime) {
        this.totalTime = totalTime;
    }

    public boolean isTimeStarted() {
        return isTimeStarted;
    }

    public void setTimeStarted(boolean timeStarted) {
        isTimeStarted = timeStarted;
    }

    /**
     * There is no setter, so this value is set only when Gson reads it from JSON.
     */
    public String getPaymentMethod() {
        return paymentMethod;
    }
}
