/*
 * Holds one booking as Gson reads it from JSON, and lets it pass between Android components as a
 * Parcelable. Gson fills the private fields by reflection, matching JSON keys through
 * @SerializedName. The Parcel constructor and writeToParcel copy fields in one fixed order that
 * both must share. There are no setters, so fields change only through Gson or the Parcel
 * constructor. Two reference strings are rewritten on the way into a parcel, so a copy rebuilt
 * from a parcel can differ from the object it came from.
 */
package com.pelvenor.sp.ui.homescreen.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BookingData implements Parcelable {

    /**
     * Android rebuilds instances through this: createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<BookingData> CREATOR = new Creator<BookingData>() {
        @Override
        public BookingData createFromParcel(Parcel in) {
            return new BookingData(in);
        }

        @Override
        public BookingData[] newArray(int size) {
            return new BookingData[size];
        }
    };

    /**
     * The JSON key "_id" is mapped onto a plain field name; the value is kept as a string and
     * returned unchanged by getId.
     */
    @SerializedName("_id")
    private String id;

    /**
     * ServicesAdapter shows this number after "# " in each row title.
     */
    @SerializedName("bookingNumericId")
    private int bookingNumericId;

    /**
     * Both timestamps stay raw strings; nothing in this class parses or compares them.
     */
    @SerializedName("updatedAt")
    private String updatedAt;

    @SerializedName("createdAt")
    private String createdAt;

    /**
     * Both codes are kept as plain ints, and this class gives their values no meaning.
     */
    @SerializedName("carType")
    private int carType;

    @SerializedName("bookingType")
    private int bookingType;

    @SerializedName("carName")
    private String carName;

    @SerializedName("typeText")
    private String typeText;

    @SerializedName("customer")
    private String customer;

    @SerializedName("customerName")
    private String customerName;

    @SerializedName("customerMobile")
    private String customerMobile;

    /**
     * Gson leaves primitive fields at false, 0 or 0.0 when their key is missing from the JSON, so
     * absence can't be told apart from a real zero.
     */
    @SerializedName("isRated")
    private boolean isRated;

    @SerializedName("statusText")
    private String statusText;

    /**
     * The numeric status and its display text arrive as separate keys and are never checked
     * against each other here.
     */
    @SerializedName("currentStatus")
    private int currentStatus;

    /**
     * Money and time values are doubles, so sums of them can carry binary rounding, e.g. 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    @SerializedName("price")
    private double price;

    @SerializedName("totalTime")
    private double totalTime;

    @SerializedName("recentlyRequestedAmount")
    private double recentlyRequestedAmount;

    @SerializedName("requestedAmount")
    private double requestedAmount;

    @SerializedName("moneyRequested")
    private boolean moneyRequested;

    @SerializedName("driverEmail")
    private String driverEmail;

    @SerializedName("customerEmail")
    private String customerEmail;

    @SerializedName("totalAmount")
    private double totalAmount;

    @SerializedName("deliveryFee")
    private double deliveryFee;

    /**
     * Gson builds nested objects for this and the two image fields; any of them is null when its
     * key is absent.
     */
    @SerializedName("priceBreakUp")
    private PriceBreakUp priceBreakUp;

    @SerializedName("driverImage")
    private Image driverImage;

    /**
     * ServicesAdapter logs an error when this field or its thumbnail is null, but still binds the
     * row.
     */
    @SerializedName("customerImage")
    private Image customerImage;

    /**
     * Pickup and delivery locations each arrive as separate address, references, zip, state and
     * city strings.
     */
    @SerializedName("bookingDate")
    private String bookingDate;

    @SerializedName("pickupAddress")
    private String pickupAddress;

    /**
     * On parceling, the value "N/A" is replaced by "Sin referencia"; see writeToParcel.
     */
    @SerializedName("pickupReferences")
    private String pickupReferences;

    @SerializedName("pickupZipCode")
    private String pickupZipCode;

    @SerializedName("pickupState")
    private String pickupState;

    @SerializedName("pickupCity")
    private String pickupCity;

    @SerializedName("deliveryAddress")
    private String deliveryAddress;

    /**
     * Parceled with the same "N/A" replacement as pickupReferences.
     */
    @SerializedName("deliveryReferences")
    private String deliveryReferences;

    @SerializedName("deliveryZipCode")
    private String deliveryZipCode;

    @SerializedName("deliveryState")
    private String deliveryState;

    @SerializedName("deliveryCity")
    private String deliveryCity;

    @SerializedName("driverMobile")
    private String driverMobile;

    @SerializedName("driverName")
    private String driverName;

    @SerializedName("driver")
    private String driver;

    @SerializedName("vehicleNumber")
    private String vehicleNumber;

    @SerializedName("bookingCompletionDateTime")
    private String bookingCompletionDateTime;

    @SerializedName("orderAmount")
    private double orderAmount;

    /**
     * The JSON key starts with a capital S, unlike the field. Gson matches keys case-sensitively,
     * so the annotation must keep that spelling.
     */
    @SerializedName("ServiceAmount")
    private double serviceAmount;

    @SerializedName("totalPay")
    private double totalPay;

    @SerializedName("businessName")
    private String businessName;

    @SerializedName("paymentMethod")
    private String paymentMethod;

    @SerializedName("notes")
    private String notes;

    /**
     * Drives ServicesAdapter's check icon and tap action whenever the service type is non-zero.
     */
    @SerializedName("isActiveOnBatch")
    private boolean isActiveOnBatch;

    @SerializedName("proofOfDelivery")
    private String proofOfDelivery;

    @SerializedName("proofOfDeliveryType")
    private String proofOfDeliveryType;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding, removing or moving a field in only one of the two methods makes every
     * later read return a neighbour's value.
     */
    protected BookingData(Parcel in) {
        id = in.readString();
        bookingNumericId = in.readInt();
        updatedAt = in.readString();
        createdAt = in.readString();
        carType = in.readInt();
        bookingType = in.readInt();
        carName = in.readString();
        typeText = in.readString();
        customer = in.readString();
        customerName = in.readString();
        customerMobile = in.readString();
        // Booleans travel as one byte: writeToParcel writes 1 or 0, and any non-zero byte reads
        // back as true.
        isRated = in.readByte() != 0;
        statusText = in.readString();
        currentStatus = in.readInt();
        price = in.readDouble();
        totalTime = in.readDouble();
        recentlyRequestedAmount= in.readDouble();
        requestedAmount= in.readDouble();
        moneyRequested = (in.readByte() != 0);
        driverEmail = in.readString();
        customerEmail = in.readString();
        totalAmount= in.readDouble();
        deliveryFee= in.readDouble();
        // bookingDate follows deliveryFee here as in writeToParcel.
        bookingDate = in.readString();
        pickupAddress = in.readString();
        pickupReferences = in.readString();
        pickupZipCode = in.readString();
        pickupState = in.readString();
        pickupCity = in.readString();
        // deliveryAddress is read here without change; ServicesAdapter shows it in the row's
        // destination text.
        deliveryAddress = in.readString();
        deliveryReferences = in.readString();
        deliveryZipCode = in.readString();
        deliveryState = in.readString();
        deliveryCity = in.readString();
        driverMobile = in.readString();
        driverName = in.readString();
        driver = in.readString();
        vehicleNumber = in.readString();
        bookingCompletionDateTime = in.readString();
        // The three amounts are doubles read in the same sequence they are written: orderAmount,
        // serviceAmount, totalPay.
        orderAmount = in.readDouble();
        serviceAmount = in.readDouble();
        totalPay = in.readDouble();
        businessName = in.readString();
        paymentMethod = in.readString();
        notes = in.readString();
        // isActiveOnBatch is the last boolean and uses the same byte rule as isRated and
        // moneyRequested.
        isActiveOnBatch = (in.readByte() != 0);
        proofOfDelivery = in.readString();
        proofOfDeliveryType = in.readString();
    }

    public String getId() {
        return id;
    }

    public int getBookingNumericId() {
        return bookingNumericId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCarType() {
        return carType;
    }

    public int getBookingType() {
        return bookingType;
    }

    public String getCarName() {
        return carName;
    }

    public String getTypeText() {
        return typeText;
    }

    public String getCustomer() {
        return customer;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public boolean isRated() {
        return isRated;
    }

    public String getStatusText() {
        return statusText;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public double getPrice() {
        return price;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getRecentlyRequestedAmount() {
        return recentlyRequestedAmount;
    }

    public double getRequestedAmount() {
        return requestedAmount;
    }

    public boolean isMoneyRequested() {
        return moneyRequested;
    }

    public String getDriverEmail() {
        return driverEmail;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    public PriceBreakUp getPriceBreakUp() {
        return priceBreakUp;
    }

    public Image getDriverImage() {
        return driverImage;
    }

    /**
     * Returns the Gson-built object itself, which is null when the JSON had no customerImage key.
     */
    public Image getCustomerImage() {
        return customerImage;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getPickupReferences() {
        return pickupReferences;
    }

    public String getPickupZipCode() {
        return pickupZipCode;
    }

    public String getPickupState() {
        return pickupState;
    }

    public String getPickupCity() {
        return pickupCity;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getDeliveryReferences() {
        return deliveryReferences;
    }

    public String getDeliveryZipCode() {
        return deliveryZipCode;
    }

    public String getDeliveryState() {
        return deliveryState;
    }

    public String getDeliveryCity() {
        return deliveryCity;
    }

    public String getDriverMobile() {
        return driverMobile;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriver() {
        return driver;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getBookingCompletionDateTime() {
        return bookingCompletionDateTime;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public double getServiceAmount() {
        return serviceAmount;
    }

    public double getTotalPay() {
        return totalPay;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getNotes() {
        return notes;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getProofOfDelivery() {
        return proofOfDelivery;
    }

    public String getProofOfDeliveryType() {
        return proofOfDeliveryType;
    }

    public boolean isActiveOnBatch() {
        return isActiveOnBatch;
    }

    /**
     * Returns 0 because the parcel holds only strings, numbers and bytes, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; any change here must be
     * mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
         dest.writeString(id);
         dest.writeInt(bookingNumericId);
         dest.writeString(updatedAt);
         dest.writeString(createdAt);
         dest.writeInt(carType);
         dest.writeInt(bookingType);
         dest.writeString(carName);
         dest.writeString(typeText);
         dest.writeString(customer);
         dest.writeString(customerName);
         dest.writeString(customerMobile);
         // true becomes byte 1 and false becomes 0, matching the non-zero test on read.
         dest.writeByte((byte) (isRated ? 1 : 0));
         dest.writeString(statusText);
         dest.writeInt(currentStatus);
         dest.writeDouble(price);
         dest.writeDouble(totalTime);
         dest.writeDouble(recentlyRequestedAmount);
         dest.writeDouble(requestedAmount);
         dest.writeByte((byte) (moneyRequested ? 1 : 0));
         dest.writeString(driverEmail);
         dest.writeString(customerEmail);
         dest.writeDouble(totalAmount);
         dest.writeDouble(deliveryFee);
         dest.writeString(bookingDate);
         dest.writeString(pickupAddress);
         // Only the exact string "N/A" is replaced, e.g. "N/A" becomes "Sin referencia", while
         // "Gate 3" and null pass through unchanged. The constant on the left keeps a null field
         // from throwing.
         dest.writeString("N/A".equals(pickupReferences)?"Sin referencia":pickupReferences);
         dest.writeString(pickupZipCode);
         dest.writeString(pickupState);
         dest.writeString(pickupCity);
         dest.writeString(deliveryAddress);
         // Same rule as for pickupReferences, written with a negated test; null still passes
         // through, because !"N/A".equals(null) is true.
         dest.writeString(!"N/A".equals(deliveryReferences)?deliveryReferences:"Sin referencia");
         dest.writeString(deliveryZipCode);
         dest.writeString(deliveryState);
         dest.writeString(deliveryCity);
         dest.writeString(driverMobile);
         dest.writeString(driverName);
         dest.writeString(driver);
         dest.writeString(vehicleNumber);
         dest.writeString(bookingCompletionDateTime);
         dest.writeDouble(orderAmount);
         dest.writeDouble(serviceAmount);
         dest.writeDouble(totalPay);
         dest.writeString(businessName);
         dest.writeString(paymentMethod);
         dest.writeString(notes);
         // Written after notes and before the two proof strings, the same position the constructor
         // reads it from.
         dest.writeByte((byte) (isActiveOnBatch ? 1 : 0));
         dest.writeString(proofOfDelivery);
         dest.writeString(proofOfDeliveryType);
    }
}
