/*
 * One product line of a booking, parsed from JSON by Gson and passed between components in
 * Parcels. The Parcel constructor and writeToParcel move name, extra details and quantity in one
 * fixed order, and each read must match its write in both type and position.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of a booking's product list: name, extra details and quantity.
 */
public class Product implements Parcelable
{

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("extradetails")
    @Expose
    private String extradetails;
    /**
     * A primitive int, so when the key is missing from the JSON the quantity stays 0, not null.
     */
    @SerializedName("quantity")
    @Expose
    private int quantity;
    public final static Creator<Product> CREATOR = new Creator<Product>() {

        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return (new Product[size]);
        }

    }
            ;

    public Product() {
    }

    /**
     * Reads string, string, int: the exact sequence that writeToParcel writes.
     */
    protected Product(Parcel in) {
        name = in.readString();
        extradetails = in.readString();
        quantity = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getExtradetails() {
        return extradetails;
    }

    public int getQuantity() {
        return quantity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(extradetails);
        dest.writeInt(quantity);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
