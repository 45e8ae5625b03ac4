/*
 * Maps the booking object nested under the "bookingId" key of ActiveBookingRequest's JSON, from
 * ids and addresses to coordinates and amounts, with a plain getter and setter per field. It is
 * not Parcelable. Its delivery fee and order amount are doubles where ActiveBooking keeps strings,
 * so moving values between the two needs a conversion.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelvenor.sp.data.model.PickupCoordinates;

/**
 * Declares no constructor, so Java supplies the no-arg one that Gson uses before filling fields by
 * reflection.
 */
public class BookingId {

    @Expose
    @SerializedName("_id")
    private String id;
    @Expose
    @SerializedName("paymentMethod")
    private String paymentMethod;

    @Expose
    @SerializedName("businessName")
    private String businessName;

    @Expose
    @SerializedName("deliveryAddress")
    private String deliveryAddress;
    @Expose
    @SerializedName("bookingNumericId")
    private int bookingNumericId;
    /**
     * The key here is "driverEarning", singular, whereas ActiveBooking reads "driversEarning".
     * Gson matches keys exactly, so each class fills only from its own spelling.
     */
    @Expose
    @SerializedName("driverEarning")
    private double driverEarning;

    /**
     * A primitive double, so a missing key leaves 0.0, which callers cannot tell apart from a sent
     * zero. The same applies to the other numeric fields here.
     */
    @Expose
    @SerializedName("billedDistance")
    private double billedDistance;
    /**
     * Pickup and delivery points share the PickupCoordinates type but are filled from separate
     * keys, so either may be null on its own.
     */
    @Expose
    @SerializedName("pickupCoordinates")
    private PickupCoordinates pickupCoordinates;

    @Expose
    @SerializedName("deliveryCoordinates")
    private PickupCoordinates deliveryCoordinates;

    @Expose
    @SerializedName("pickupAddress")
    private String pickupAddress;

    @Expose
    @SerializedName("deliveryFee")
    private double deliveryFee;

    @Expose
    @SerializedName("orderAmount")
    private double orderAmount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public int getBookingNumericId() {
        return bookingNumericId;
    }

    public void setBookingNumericId(int bookingNumericId) {
        this.bookingNumericId = bookingNumericId;
    }

    public double getDriverEarning() {
        return driverEarning;
    }

    public void setDriverEarning(double driverEarning) {
        this.driverEarning = driverEarning;
    }

    public double getBilledDistance() {
        return billedDistance;
    }

    public void setBilledDistance(double billedDistance) {
        this.billedDistance = billedDistance;
    }

    public PickupCoordinates getPickupCoordinates() {
        return pickupCoordinates;
    }

    public void setPickupCoordinates(PickupCoordinates pickupCoordinates) {
        this.pickupCoordinates = pickupCoordinates;
    }

    public PickupCoordinates getDeliveryCoordinates() {
        return deliveryCoordinates;
    }

    public void setDeliveryCoordinates(PickupCoordinates deliveryCoordinates) {
        this.deliveryCoordinates = deliveryCoordinates;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }
}
