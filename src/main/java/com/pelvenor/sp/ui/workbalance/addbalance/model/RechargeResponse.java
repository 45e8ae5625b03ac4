/*
 * Holds a recharge result with work balance and total pay. Only total pay has a setter.
 */
package com.pelvenor.sp.ui.workbalance.addbalance.model;

public class RechargeResponse {

    private double workBalance;
    private double totalPay;

    public double getWorkBalance() {
        return workBalance;
    }

    public double getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(double totalPay) {
        this.totalPay = totalPay;
    }
}
