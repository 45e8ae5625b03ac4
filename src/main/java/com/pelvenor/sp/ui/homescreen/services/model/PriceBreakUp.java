/*
 * Holds a booking's price split into six doubles, filled by Gson from JSON and passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor move all six values in the
 * same order, so a rebuilt copy holds equal values. A missing JSON key leaves its field at 0.0.
 */
package com.pelvenor.sp.ui.homescreen.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PriceBreakUp implements Parcelable {
    /**
     * Android rebuilds instances through createFromParcel, which calls the Parcel constructor;
     * newArray gives an array of nulls of the requested size.
     */
    public static final Creator<PriceBreakUp> CREATOR = new Creator<PriceBreakUp>() {
        @Override
        public PriceBreakUp createFromParcel(Parcel in) {
            return new PriceBreakUp(in);
        }

        @Override
        public PriceBreakUp[] newArray(int size) {
            return new PriceBreakUp[size];
        }
    };
    @SerializedName("driverPayment")
    private double driverPayment;
    @SerializedName("companyPayment")
    private double companyPayment;
    @SerializedName("orderAmount")
    private double orderAmount;
    @SerializedName("perMinCharge")
    private double perMinCharge;
    @SerializedName("perKmCharge")
    private double perKmCharge;
    @SerializedName("baseFare")
    private double baseFare;

    /**
     * The read order must match writeToParcel: driverPayment, companyPayment, orderAmount,
     * perMinCharge, perKmCharge, baseFare. Swapping two fields in only one method would, for
     * example, put the per-minute charge into the per-km field.
     */
    protected PriceBreakUp(Parcel in) {
        driverPayment = in.readDouble();
        companyPayment = in.readDouble();
        orderAmount = in.readDouble();
        perMinCharge = in.readDouble();
        perKmCharge = in.readDouble();
        baseFare = in.readDouble();
    }

    public double getDriverPayment() {
        return driverPayment;
    }

    public double getCompanyPayment() {
        return companyPayment;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public double getPerMinCharge() {
        return perMinCharge;
    }

    public double getPerKmCharge() {
        return perKmCharge;
    }

    public double getBaseFare() {
        return baseFare;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(driverPayment);
        dest.writeDouble(companyPayment);
        dest.writeDouble(orderAmount);
        dest.writeDouble(perMinCharge);
        dest.writeDouble(perKmCharge);
        dest.writeDouble(baseFare);
    }
}
