/*
 * Carries earnings figures: several totals, the last payment and a list of Earning entries, all
 * filled by Gson from the keys named in the annotations. The class only stores what it receives
 * and computes nothing. Nothing here checks that the totals agree with the list.
 */
package com.pelvenor.sp.data.model.earnings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    /**
     * Each double defaults to 0.0 when its key is missing.
     */
    @SerializedName("total")
    @Expose
    private double total;

    @SerializedName("totalCard")
    @Expose
    private double totalCard;

    @SerializedName("totalReceived")
    @Expose
    private double totalReceived;

    @SerializedName("totalPickerPay")
    @Expose
    private double totalPickerPay;

    @SerializedName("totalEarning")
    @Expose
    private double totalEarning;

    @SerializedName("totalCash")
    @Expose
    private double totalCash;

    /**
     * Stays null rather than an empty list when the JSON has no earnings entry, so callers of
     * getEarnings should check for null.
     */
    @SerializedName("earnings")
    @Expose
    private List<Earning> earnings = null;


    /**
     * No setter is declared, so this keeps the value it was parsed with.
     */
    @SerializedName("lastPayment")
    @Expose
    private double lastPayment;

    public List<Earning> getEarnings() {
        return earnings;
    }

    public void setEarnings(List<Earning> earnings) {
        this.earnings = earnings;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotalCard() {
        return totalCard;
    }

    public void setTotalCard(double totalCard) {
        this.totalCard = totalCard;
    }

    public double getTotalReceived() {
        return totalReceived;
    }

    public void setTotalReceived(double totalReceived) {
        this.totalReceived = totalReceived;
    }

    public double getTotalPickerPay() {
        return totalPickerPay;
    }

    public void setTotalPickerPay(double totalPickerPay) {
        this.totalPickerPay = totalPickerPay;
    }

    public double getTotalEarning() {
        return totalEarning;
    }

    public void setTotalEarning(double totalEarning) {
        this.totalEarning = totalEarning;
    }

    public double getTotalCash() {
        return totalCash;
    }

    public void setTotalCash(double totalCash) {
        this.totalCash = totalCash;
    }

    public double getLastPayment() {
        return lastPayment;
    }

}
