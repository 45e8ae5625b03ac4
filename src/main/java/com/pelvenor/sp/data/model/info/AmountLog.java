/*
 * Gson model for one entry of an amount log: an order amount, a numeric status with its text, and
 * a timestamp kept as a raw string. Gson fills the fields through their serialized names, and the
 * setters are there for code that builds entries by hand.
 */
package com.pelvenor.sp.data.model.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AmountLog {

    @SerializedName("orderAmount")
    @Expose
    private double orderAmount;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("statusText")
    @Expose
    private String statusText;
    @SerializedName("timeStamp")
    @Expose
    private String timeStamp;

    public double getOrderAmount() {
        return orderAmount;
    }

    /**
     * The Integer is unboxed and widened to double, so passing 5 stores 5.0 and passing null
     * throws a NullPointerException; setStatus below unboxes its argument in the same way.
     */
    public void setOrderAmount(Integer orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

}
