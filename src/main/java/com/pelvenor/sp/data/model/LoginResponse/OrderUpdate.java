/*
 * Holds one order status update parsed by Gson: id, numeric status with its text, payment method,
 * time stamp text and order amount. It passes between Android components as a Parcelable, with
 * writeToParcel and the Parcel constructor sharing one field order.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderUpdate implements Parcelable
{

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("statusText")
    @Expose
    private String statusText;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("paymentMethod")
    @Expose
    private String paymentMethod;
    @SerializedName("timeStamp")
    @Expose
    private String timeStamp;

    public double getOrderAmount() {
        return orderAmount;
    }

    @SerializedName("orderAmount")
    @Expose
    private double orderAmount;

    /**
     * This is the only setter. Every other field is set only by Gson or by the Parcel constructor.
     */
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Rebuilds an OrderUpdate through the protected Parcel constructor; newArray returns an array
     * of nulls.
     */
    public final static Creator<OrderUpdate> CREATOR = new Creator<OrderUpdate>() {


        @SuppressWarnings({
                "unchecked"
        })
        public OrderUpdate createFromParcel(Parcel in) {
            return new OrderUpdate(in);
        }

        public OrderUpdate[] newArray(int size) {
            return (new OrderUpdate[size]);
        }

    }
            ;


    public String getId() {
        return id;
    }


    public int getStatus() {
        return status;
    }


    public String getStatusText() {
        return statusText;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getTimeStamp() {
        return timeStamp;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, statusText, status, paymentMethod, timeStamp and then orderAmount. The
     * constructor reads them in that same order, so any change must be made in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(statusText);
        dest.writeInt(status);
        dest.writeString(paymentMethod);
        dest.writeString(timeStamp);
        dest.writeDouble(orderAmount);
    }

    protected OrderUpdate(Parcel in) {
        id = in.readString();
        statusText = in.readString();
        status = in.readInt();
        paymentMethod = in.readString();
        timeStamp = in.readString();
        orderAmount = in.readDouble();
    }
}
