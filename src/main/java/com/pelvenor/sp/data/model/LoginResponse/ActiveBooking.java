/*
 * Holds one booking record as Gson fills it from JSON and as it travels between Android components
 * inside a Parcel. JSON keys map to fields through @SerializedName. Callers read every field
 * through a getter and change some through setters. CREATOR rebuilds a booking by calling the
 * Parcel constructor, which mirrors writeToParcel. Two getters replace null with a default: the
 * pickup address becomes an empty string and the currency falls back to a lowercase code.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelvenor.sp.data.model.PickupCoordinates;

import java.util.List;

/**
 * Every nested type read back in the Parcel constructor must itself be Parcelable: images,
 * coordinates, updates, products, and the price and distance breakups. readParcelable and
 * createTypedArrayList rebuild each of them through its own CREATOR field.
 */
public class ActiveBooking implements Parcelable {

    /**
     * The Android Parcel machinery finds this public static field by name when unmarshalling.
     * createFromParcel hands the Parcel to the protected constructor, which consumes it one field
     * at a time.
     */
    public static final Creator<ActiveBooking> CREATOR = new Creator<ActiveBooking>() {
        @Override
        public ActiveBooking createFromParcel(Parcel in) {
            return new ActiveBooking(in);
        }

        @Override
        public ActiveBooking[] newArray(int size) {
            // Returns an array of nulls of the requested size, and the Parcel fills the slots
            // afterwards when it reads an array of bookings.
            return new ActiveBooking[size];
        }
    };

    public double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public static Creator<ActiveBooking> getCREATOR() {
        return CREATOR;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    /**
     * Taken from the JSON key "_id". It is also the first string in the Parcel layout, so the
     * Parcel constructor reads it before anything else.
     */
    @Expose
    @SerializedName("_id")
    private String id;
    @Expose
    @SerializedName("carName")
    private String carName;
    public String getCustomer() {
        return customer;
    }
    @Expose
    @SerializedName("customer")
    private String customer;
    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    @Expose
    @SerializedName("customerName")
    private String customerName;

    /**
     * Returns the stored list itself, not a copy, so edits by a caller change this booking and
     * what writeToParcel later writes. The result is null when the JSON had no such key, because
     * the field has no initializer.
     */
    public List<Image> getProductReferencesImages() {
        return productReferencesImages;
    }

    public DistanceBreakUp getDistanceBreakUp() {
        return distanceBreakUp;
    }

    public String getDeliveryReferences() {
        return deliveryReferences;
    }

    public void setDeliveryReferences(String deliveryReferences) {
        this.deliveryReferences = deliveryReferences;
    }

    public String getPickupReferences() {
        return pickupReferences;
    }

    public void setPickupReferences(String pickupReferences) {
        this.pickupReferences = pickupReferences;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    @Expose
    @SerializedName("customerMobile")
    private String customerMobile;
    public String getRecentlyRequestedAmount() {
        return recentlyRequestedAmount;
    }

    public void setRecentlyRequestedAmount(String recentlyRequestedAmount) {
        this.recentlyRequestedAmount = recentlyRequestedAmount;
    }

    /**
     * Amounts in this class are kept as the strings received, with no parsing or formatting here.
     * Only amountToCollect, driversEarning and totalTime are doubles.
     */
    @SerializedName("recentlyRequestedAmount")
    private String recentlyRequestedAmount;
    @SerializedName("paymentMethod")
    private String paymentMethod;
    @Expose
    @SerializedName("statusText")
    private String statusText;

    public BookingContact getContact() {
        return contact;
    }
    @SerializedName("contact")
    private BookingContact contact;

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    /**
     * A primitive field: when the key is missing Gson leaves it at 0, so callers cannot tell a
     * sent 0 from an absent value. The same holds for the other int, double and boolean fields.
     */
    @Expose
    @SerializedName("currentStatus")
    private int currentStatus;
    @Expose
    @SerializedName("driverImage")
    private Image driverImage;
    @SerializedName("businessImage")
    private Image businessImage;
    @Expose
    @SerializedName("customerImage")
    private Image customerImage;
    @Expose
    @SerializedName("bookingDate")
    private String bookingDate;
    @Expose
    @SerializedName("subtype")
    private String subtype;
    @Expose
    @SerializedName("pickupCoordinates")
    private PickupCoordinates pickupCoordinates;

    public PickupCoordinates getDeliveryCoordinates() {
        return deliveryCoordinates;
    }

    public void setDeliveryCoordinates(PickupCoordinates deliveryCoordinates) {
        this.deliveryCoordinates = deliveryCoordinates;
    }

    @Expose
    @SerializedName("deliveryCoordinates")
    private PickupCoordinates deliveryCoordinates;

    public Image getDriverImage() {
        return driverImage;
    }

    public void setDriverImage(Image driverImage) {
        this.driverImage = driverImage;
    }

    public Image getCustomerImage() {
        return customerImage;
    }

    public void setCustomerImage(Image customerImage) {
        this.customerImage = customerImage;
    }

    @Expose
    @SerializedName("driverMobile")
    private String driverMobile;
    @Expose
    @SerializedName("driverName")
    private String driverName;
    @Expose
    @SerializedName("deliveryAddress")
    private String deliveryAddress;
    @Expose
    @SerializedName("pickupAddress")
    private String pickupAddress;

    public PriceBreakUp getPriceBreakUp() {
        return priceBreakUp;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public PickupCoordinates getPickupCoordinates() {
        return pickupCoordinates;
    }

    public void setPickupCoordinates(PickupCoordinates pickupCoordinates) {
        this.pickupCoordinates = pickupCoordinates;
    }

    public String getDriverMobile() {
        return driverMobile;
    }

    public void setDriverMobile(String driverMobile) {
        this.driverMobile = driverMobile;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    /**
     * Never returns null. A null field, whether from a missing JSON key or a null string in the
     * Parcel, yields "" so callers can display or compare the result directly.
     */
    public String getPickupAddress() {
        if (pickupAddress != null){
            return pickupAddress;
        }else {
            return "";
        }

    }

    @SerializedName("currency")
    private String currency;

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Lowercases with the default locale, so "USD" gives "usd" and "Eur" gives "eur". When the key
     * was absent or null it returns "usd" instead, while the field itself keeps the raw value.
     */
    public String getCurrency() {
        if (currency != null){
            return currency.toLowerCase();
        }else {
            return "usd";
        }
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getRequestedAmount() {
        return requestedAmount;
    }

    public void setRequestedAmount(String requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    @Expose
    @SerializedName("requestedAmount")
    private String requestedAmount;
    /**
     * Starts as null, not as an empty list. Gson leaves it null when "statusUpdates" is missing,
     * and a null list survives the Parcel round trip as null, so callers must check before
     * iterating.
     */
    @Expose
    @SerializedName("statusUpdates")
    private List<StatusUpdate> statusUpdates = null;
    @Expose
    @SerializedName("orderUpdates")
    private List<OrderUpdate> orderUpdates = null;

    /**
     * Returns the stored list itself, and setStatusUpdates likewise keeps the caller's list, so
     * both sides share one list object.
     */
    public List<StatusUpdate> getStatusUpdates() {
        return statusUpdates;
    }

    public void setStatusUpdates(List<StatusUpdate> statusUpdates) {
        this.statusUpdates = statusUpdates;
    }

    public List<OrderUpdate> getOrderUpdates() {
        return orderUpdates;
    }

    @Expose
    @SerializedName("priceBreakUp")
    private PriceBreakUp priceBreakUp;
    /**
     * Filled from the JSON key "bidResponded". The annotation fixes that key, so the field and its
     * getter can be renamed without affecting parsing.
     */
    @Expose
    @SerializedName("bidResponded")
    private boolean bidAccepted;

    public boolean isTimeStarted() {
        return isTimeStarted;
    }

    public boolean isBidAccepted() {
        return bidAccepted;
    }

    public void setBidAccepted(boolean bidAccepted) {
        this.bidAccepted = bidAccepted;
    }


    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    @Expose
    @SerializedName("totalAmount")
    private String totalAmount;

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(String deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    @Expose
    @SerializedName("deliveryFee")
    private String deliveryFee;

    public int getBookingNumericId() {
        return bookingNumericId;
    }

    public void setBookingNumericId(int bookingNumericId) {
        this.bookingNumericId = bookingNumericId;
    }

    @Expose
    @SerializedName("bookingNumericId")
    private int bookingNumericId;
    @Expose
    @SerializedName("isTimeStarted")
    private boolean isTimeStarted;
    @Expose
    @SerializedName("totalTime")
    private double totalTime;
    @SerializedName("totalPay")
    private String totalPay;
    /**
     * Gson matches keys case-sensitively, so only "ServiceAmount" with a capital S fills this
     * field, and a lowercase "serviceAmount" in the JSON is ignored.
     */
    @SerializedName("ServiceAmount")
    private String serviceAmount;
    @SerializedName("orderAmount")
    private String orderAmount;
    @SerializedName("tag")
    private String tag;
    @SerializedName("deliveryReferences")
    private String deliveryReferences;
    @SerializedName("pickupReferences")
    private String pickupReferences;

    @SerializedName("bookingType")
    private int bookingType;

    public String getTotalPay() {
        return totalPay;
    }

    public String getServiceAmount() {
        return serviceAmount;
    }

    public String getTag() {
        return tag;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getBusiness() {
        return business;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getBusinessMobile() {
        return businessMobile;
    }

    public Image getBusinessImage() {
        return businessImage;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public int getBookingType() {
        return bookingType;
    }

    @SerializedName("business")
    private String business;

    @SerializedName("businessName")
    private String businessName;

    @SerializedName("businessMobile")
    private String businessMobile;

    public double getAmountToCollect() {
        return amountToCollect;
    }

    public void setAmountToCollect(double amountToCollect) {
        this.amountToCollect = amountToCollect;
    }

    public double getDriversEarning() {
        return driversEarning;
    }

    public void setDriversEarning(double driversEarning) {
        this.driversEarning = driversEarning;
    }

    @SerializedName("productReferencesImages")
    private List<Image> productReferencesImages;

    @SerializedName("productList")
    private List<Product> productList;

    @SerializedName("amountToCollect")
    private double amountToCollect;

    @SerializedName("driversEarning")
    private double driversEarning;

    @SerializedName("possibleNotShow")
    private boolean possibleNotShow;

    public String getBookingNotes() {
        return bookingNotes;
    }

    public void setBookingNotes(String bookingNotes) {
        this.bookingNotes = bookingNotes;
    }

    @SerializedName("bookingNotes")
    private String bookingNotes;

    public String getChatType() {
        return chatType;
    }

    @SerializedName("chatType")
    private String chatType;

    public boolean isPossibleNotShow() {
        return possibleNotShow;
    }

    @SerializedName("moneyRequested")
    private boolean moneyRequested;

    public boolean isMoneyRequested() {
        return moneyRequested;
    }

    public void setMoneyRequested(boolean moneyRequested) {
        this.moneyRequested = moneyRequested;
    }

    public boolean isMoneyAccepted() {
        return moneyAccepted;
    }

    @SerializedName("moneyAccepted")
    private boolean moneyAccepted;

    @SerializedName("distanceBreakUp")
    private DistanceBreakUp distanceBreakUp;

    @SerializedName("proofOfDeliveryType")
    private String proofOfDeliveryType;

    public String getProofOfDeliveryType() {
        return proofOfDeliveryType;
    }

    public String getProofOfDelivery() {
        return proofOfDelivery;
    }

    public boolean isProofOfDeliveryApproved() {
        return isProofOfDeliveryApproved;
    }

    @SerializedName("proofOfDelivery")
    private String proofOfDelivery;

    @SerializedName("isProofOfDeliveryApproved")
    private boolean isProofOfDeliveryApproved;

    /**
     * Gson instantiates the booking through this no-arg constructor before setting fields by
     * reflection, so field initializers such as the null update lists run first.
     */
    public ActiveBooking() {
    }

    /**
     * A Parcel carries no field names, so each read takes the next slot with a matching type, and
     * skipping or swapping one read shifts every later field. For example, reading totalTime with
     * readString instead of readDouble would misalign totalPay and everything after it.
     */
    protected ActiveBooking(Parcel in) {
        id = in.readString();
        carName = in.readString();
        customer = in.readString();
        customerName = in.readString();
        customerMobile = in.readString();
        statusText = in.readString();
        currentStatus = in.readInt();
        // readParcelable reads the class name that writeParcelable stored and resolves its CREATOR
        // with Image's class loader. A null image written earlier reads back as null.
        driverImage = in.readParcelable(Image.class.getClassLoader());
        customerImage = in.readParcelable(Image.class.getClassLoader());
        bookingDate = in.readString();
        subtype = in.readString();
        pickupCoordinates = in.readParcelable(PickupCoordinates.class.getClassLoader());
        deliveryCoordinates = in.readParcelable(PickupCoordinates.class.getClassLoader());
        driverMobile = in.readString();
        driverName = in.readString();
        deliveryAddress = in.readString();
        pickupAddress = in.readString();
        requestedAmount = in.readString();
        // createTypedArrayList rebuilds each element through StatusUpdate.CREATOR. It returns null
        // when writeTypedList was given a null list, which it records as a length of -1.
        statusUpdates = in.createTypedArrayList(StatusUpdate.CREATOR);
        orderUpdates = in.createTypedArrayList(OrderUpdate.CREATOR);
        priceBreakUp = in.readParcelable(PriceBreakUp.class.getClassLoader());
        // Booleans travel as single bytes: writeToParcel stores 1 or 0, and any nonzero byte reads
        // back as true.
        bidAccepted = in.readByte() != 0;
        totalAmount = in.readString();
        deliveryFee = in.readString();
        bookingNumericId = in.readInt();
        isTimeStarted = in.readByte() != 0;
        recentlyRequestedAmount = in.readString();
        paymentMethod = in.readString();
        // totalTime was written as a double right after paymentMethod, so it has to be read with
        // readDouble at exactly this point.
        totalTime = in.readDouble();
        totalPay = in.readString();
        serviceAmount = in.readString();
        orderAmount = in.readString();
        tag = in.readString();
        deliveryReferences = in.readString();
        pickupReferences = in.readString();
        bookingType = in.readInt();
        business = in.readString();
        businessName = in.readString();
        businessMobile = in.readString();
        productReferencesImages = in.createTypedArrayList(Image.CREATOR);
        // The product list and reference images rebuild through their own CREATOR fields. As with
        // the update lists, a null list comes back as null.
        productList = in.createTypedArrayList(Product.CREATOR);
        amountToCollect = in.readDouble();
        driversEarning = in.readDouble();
        possibleNotShow = in.readByte() != 0;
        moneyRequested = in.readByte() != 0;
        moneyAccepted =  in.readByte() != 0;
        bookingNotes = in.readString();
        chatType = in.readString();
        distanceBreakUp = in.readParcelable(DistanceBreakUp.class.getClassLoader());
        proofOfDeliveryType = in.readString();
        proofOfDelivery = in.readString();
        isProofOfDeliveryApproved= in.readByte() != 0;
        currency = in.readString();
    }

    /**
     * Any new field has to be added at the same position here and in the Parcel constructor,
     * normally at the end after currency.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(carName);
        dest.writeString(customer);
        dest.writeString(customerName);
        dest.writeString(customerMobile);
        dest.writeString(statusText);
        dest.writeInt(currentStatus);
        dest.writeParcelable(driverImage, flags);
        dest.writeParcelable(customerImage, flags);
        dest.writeString(bookingDate);
        dest.writeString(subtype);
        // Pickup and delivery coordinates share the PickupCoordinates type but are written
        // separately, so each is restored on its own and either may be null.
        dest.writeParcelable(pickupCoordinates, flags);
        dest.writeParcelable(deliveryCoordinates, flags);
        dest.writeString(driverMobile);
        dest.writeString(driverName);
        dest.writeString(deliveryAddress);
        dest.writeString(pickupAddress);
        dest.writeString(requestedAmount);
        // writeTypedList stores the list length, or -1 for null, and then each element through its
        // own writeToParcel.
        dest.writeTypedList(statusUpdates);
        dest.writeTypedList(orderUpdates);
        dest.writeParcelable(priceBreakUp, flags);
        dest.writeByte((byte) (bidAccepted ? 1 : 0));
        dest.writeString(totalAmount);
        dest.writeString(deliveryFee);
        dest.writeInt(bookingNumericId);
        dest.writeByte((byte) (isTimeStarted ? 1 : 0));
        dest.writeString(recentlyRequestedAmount);
        dest.writeString(paymentMethod);
        dest.writeDouble(totalTime);
        dest.writeString(totalPay);
        dest.writeString(serviceAmount);
        dest.writeString(orderAmount);
        dest.writeString(tag);
        dest.writeString(deliveryReferences);
        dest.writeString(pickupReferences);
        dest.writeInt(bookingType);
        dest.writeString(business);
        dest.writeString(businessName);
        dest.writeString(businessMobile);
        dest.writeTypedList(productReferencesImages);
        dest.writeTypedList(productList);
        dest.writeDouble(amountToCollect);
        dest.writeDouble(driversEarning);
        dest.writeByte((byte) (possibleNotShow ? 1 : 0));
        dest.writeByte((byte) (moneyRequested ? 1 : 0));
        dest.writeByte((byte) (moneyAccepted ? 1 : 0));
        dest.writeString(bookingNotes);
        dest.writeString(chatType);
        dest.writeParcelable(distanceBreakUp, flags);
        dest.writeString(proofOfDeliveryType);
        dest.writeString(proofOfDelivery);
        dest.writeByte((byte) (isProofOfDeliveryApproved ? 1 : 0));
        // The raw field is written, not getCurrency(). A null currency therefore stays null after
        // the round trip, and the "usd" default is applied again only when the getter is called.
        dest.writeString(currency);
    }

    /**
     * No flags are reported, so the booking is treated as holding no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
