/*
 * Holds four charge and discount amounts that Gson reads from the JSON keys in the SerializedName
 * annotations, and lets them pass between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must move the four doubles in the same order (extraPayment,
 * referralDiscount, promoDiscount, perMinCharge), because a Parcel stores no field names.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PriceBreakUp implements Parcelable{

    /**
     * None of these fields has an Expose annotation, so a Gson instance set to exclude fields
     * without Expose would leave all four at 0.0.
     */
    @SerializedName("extraPayment")
    private double extraPayment;
    @SerializedName("referralDiscount")
    private double referralDiscount;
    @SerializedName("promoDiscount")
    private double promoDiscount;

    @SerializedName("perMinCharge")
    private double perMinCharge;


    /**
     * Every field stays at 0.0 until Gson or a Parcel fills it.
     */
    public PriceBreakUp() {
    }

    public PriceBreakUp(Parcel in) {
        extraPayment = in.readDouble();
        referralDiscount = in.readDouble();
        promoDiscount = in.readDouble();
        perMinCharge = in.readDouble();
    }


    public double getPerMinCharge() {
        return perMinCharge;
    }

    public double getExtraPayment() {
        return extraPayment;
    }

    public double getReferralDiscount() {
        return referralDiscount;
    }

    public double getPromoDiscount() {
        return promoDiscount;
    }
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(extraPayment);
        dest.writeDouble(referralDiscount);
        dest.writeDouble(promoDiscount);
        dest.writeDouble(perMinCharge);
    }
}
