/*
 * Models the driver object nested in the login reply. Gson fills each field from the JSON key
 * named in its @SerializedName, and plain getters and setters expose the values. To pass a driver
 * between Android components it implements Parcelable: writeToParcel writes the fields in a fixed
 * order and the Parcel constructor reads them back in exactly that order. A field added to one
 * method must be added to the other at the same position. image and currentDriverLocation are not
 * part of that stream, so a Driver rebuilt from a parcel has both set to null.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Driver implements Parcelable
{

    /**
     * The JSON key "__v" lands here. When a key is missing from the JSON, Gson leaves the field at
     * its default: 0 for numbers, false for booleans and null for references.
     */
    @SerializedName("__v")
    @Expose
    private int v;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("deviceType")
    @Expose
    private String deviceType;
    @SerializedName("vehicleYear")
    @Expose
    private int vehicleYear;
    @SerializedName("deviceToken")
    @Expose
    private String deviceToken;
    /**
     * The JSON key "MCNumber" maps here, and the accessors are named getmCNumber and setmCNumber,
     * so search for those names rather than getMCNumber.
     */
    @SerializedName("MCNumber")
    @Expose
    private String mCNumber;
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("isActive")
    @Expose
    private boolean isActive;
    @SerializedName("vehicleColor")
    @Expose
    private String vehicleColor;
    @SerializedName("vehicleType")
    @Expose
    private String vehicleType;
    @SerializedName("companyAddress")
    @Expose
    private String companyAddress;
    /**
     * The field is typed as Object, so Gson keeps whatever JSON shape arrives as a generic map,
     * list, string, number or boolean instead of a model class. Callers must cast it after
     * checking the type.
     */
    @SerializedName("image")
    @Expose
    private Object image;
    @SerializedName("currentDriverLocation")
    @Expose
    private CurrentDriverLocation currentDriverLocation;
    @SerializedName("paymentMethod")
    @Expose
    private String paymentMethod;

    @SerializedName("workBalance")
    @Expose
    private double workBalance;

    @SerializedName("dailyEarnings")
    @Expose
    private double dailyEarnings;



    @SerializedName("totalPay")
    @Expose
    private double totalPay;

    @SerializedName("accountingType")
    @Expose
    private String accountingType;

    /**
     * Returns the raw tag text. LoginResponse.isWhiteLabel compares this value case-insensitively
     * against a fixed literal, so a change to the tag values the server sends changes that check.
     */
    public String getTag() {
        return tag;
    }

    @SerializedName("tag")
    @Expose
    private String tag;

    @SerializedName("dorriBexToken")
    @Expose
    private String dorriBexToken;

    @SerializedName("automaticAcceptation")
    @Expose

    private boolean automaticAcceptation;

    @SerializedName("validatedOTP")
    @Expose
    private boolean validatedOTP;

    @SerializedName("isSmallFleetsDriver")
    @Expose
    private boolean isSmallFleetsDriver;
    /**
     * Rebuilds a Driver through the protected Parcel constructor; newArray only allocates an array
     * of nulls of the requested size.
     */
    public final static Creator<Driver> CREATOR = new Creator<Driver>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Driver createFromParcel(Parcel in) {
            return new Driver(in);
        }

        public Driver[] newArray(int size) {
            return (new Driver[size]);
        }

    }
            ;

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(int vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getmCNumber() {
        return mCNumber;
    }

    public void setmCNumber(String mCNumber) {
        this.mCNumber = mCNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public Object getImage() {
        return image;
    }

    public void setImage(Object image) {
        this.image = image;
    }

    public CurrentDriverLocation getCurrentDriverLocation() {
        return currentDriverLocation;
    }

    public void setCurrentDriverLocation(CurrentDriverLocation currentDriverLocation) {
        this.currentDriverLocation = currentDriverLocation;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }


    public double getWorkBalance() {
        return workBalance;
    }

    public double getDailyEarnings(){
        return dailyEarnings;
    }


    public void setWorkBalance(double workBalance) {
        this.workBalance = workBalance;
    }

    public void setDailyEarnings(double dailyEarnings) {
        this.dailyEarnings = dailyEarnings;
    }

    public double getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(double totalPay) {
        this.totalPay = totalPay;
    }


    public String getAccountingType() {
        return accountingType;
    }

    public void setAccountingType(String accountingType) {
        this.accountingType = accountingType;
    }



    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDorriBexToken(){
        return this.dorriBexToken;
    }

    public void setDorriBexToken(String dorriBexToken){
        this.dorriBexToken = dorriBexToken;
    }
    public boolean isAutomaticAcceptation() {
        return automaticAcceptation;
    }

    public void setAutomaticAcceptation(boolean automaticAcceptation) {
        this.automaticAcceptation = automaticAcceptation;
    }

    public boolean isValidatedOTP() {
        return validatedOTP;
    }

    public void setValidatedOTP(boolean validatedOTP) {
        this.validatedOTP = validatedOTP;
    }

    /**
     * There is no setter, so this flag is set only by Gson or by the Parcel constructor.
     */
    public boolean isSmallFleetsDriver() {
        return isSmallFleetsDriver;
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write pairs with the read at the same position in Driver(Parcel). For example, the int
     * v goes first and updatedAt second. Reading them in another order would hand bytes to the
     * wrong fields instead of failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(v);
        dest.writeString(updatedAt);
        dest.writeString(createdAt);
        dest.writeString(deviceType);
        dest.writeInt(vehicleYear);
        dest.writeString(deviceToken);
        dest.writeString(mCNumber);
        dest.writeString(id);
        // Booleans travel as one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeString(vehicleColor);
        dest.writeString(vehicleType);
        dest.writeString(companyAddress);
        dest.writeString(paymentMethod);
        // workBalance, dailyEarnings and totalPay are three doubles in a row. Swapping two of them
        // in only one of the two methods would silently exchange their values, because the types
        // still line up.
        dest.writeDouble(workBalance);
        dest.writeDouble(dailyEarnings);
        dest.writeDouble(totalPay);
        dest.writeString(accountingType);
        dest.writeString(tag);
        dest.writeString(dorriBexToken);
        dest.writeByte(automaticAcceptation ? (byte) 1 : (byte) 0);
        dest.writeByte(validatedOTP ? (byte) 1 : (byte) 0);
        dest.writeByte(isSmallFleetsDriver ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel field for field, so the two methods must change together.
     */
    protected Driver(Parcel in) {
        v = in.readInt();
        updatedAt = in.readString();
        createdAt = in.readString();
        deviceType = in.readString();
        vehicleYear = in.readInt();
        deviceToken = in.readString();
        mCNumber = in.readString();
        id = in.readString();
        // Any nonzero byte reads back as true, which matches the 1 written for true.
        isActive = in.readByte() != 0;
        vehicleColor = in.readString();
        vehicleType = in.readString();
        companyAddress = in.readString();
        paymentMethod = in.readString();
        workBalance = in.readDouble();
        dailyEarnings = in.readDouble();
        totalPay = in.readDouble();
        accountingType = in.readString();
        tag = in.readString();
        dorriBexToken = in.readString();
        automaticAcceptation = in.readByte() != 0;
        validatedOTP = in.readByte() != 0;
        isSmallFleetsDriver = in.readByte() !=0;
    }
}
