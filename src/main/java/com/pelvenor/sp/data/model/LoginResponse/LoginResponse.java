/*
 * Models the signed-in user's account as Gson parses it from the login reply. It holds
 * verification and status flags, counters, profile strings, the session token, and nested Driver,
 * Address, Image, Contact and booking objects. It implements Parcelable so the whole account,
 * nested objects included, can be passed between Android components. writeToParcel and the Parcel
 * constructor walk the fields in one shared order and hand each nested Parcelable to its own
 * CREATOR. isWhiteLabel derives a yes-or-no answer from the nested driver's tag.
 */
package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LoginResponse implements Parcelable
{
    public boolean getIsCardAdded() {
        return isCardAdded;
    }

    public void setIsCardAdded(boolean cardAdded) {
        isCardAdded = cardAdded;
    }

    /**
     * isCardAdded and isCardSkip are declared first but are written and read last in the parcel,
     * so their place in the stream does not follow declaration order.
     */
    @SerializedName("isCardAdded")
    @Expose
    private boolean isCardAdded;
    @SerializedName("isCardSkip")
    @Expose
    private boolean isCardSkip;


    public boolean getIsCardSkip() {
        return isCardSkip;
    }

    /**
     * Takes no argument and always sets the flag to true. Nothing here clears it again, short of
     * Gson or a parcel building a new object.
     */
    public void setIsCardSkip() {
        this.isCardSkip = true;
    }

    /**
     * Starts as null and stays null when the JSON has no "role" key, so callers must check it
     * before iterating.
     */
    @SerializedName("role")
    @Expose
    private List<String> role = null;
    @SerializedName("__v")
    @Expose
    private int v;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("countryCode")
    @Expose
    private String countryCode;
    @SerializedName("utcoffset")
    @Expose
    private int utcoffset;

    public ActiveBooking getActiveBooking() {
        return activeBooking;
    }

    public void setActiveBooking(ActiveBooking activeBooking) {
        this.activeBooking = activeBooking;
    }

    public ActiveBookingRequest getActiveBookingRequest() {
        return activeBookingRequest;
    }

    public void setActiveBookingRequest(ActiveBookingRequest activeBookingRequest) {
        this.activeBookingRequest = activeBookingRequest;
    }

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("isPhoneVerified")
    @Expose
    private boolean isPhoneVerified;
    @SerializedName("isEmailVerified")
    @Expose
    private boolean isEmailVerified;
    @SerializedName("isAdminVerified")
    @Expose
    private boolean isAdminVerified;
    @SerializedName("isDeleted")
    @Expose
    private boolean isDeleted;
    @SerializedName("isBlocked")
    @Expose
    private boolean isBlocked;
    @SerializedName("onDutyFlag")
    @Expose
    private boolean onDutyFlag;
    @SerializedName("image")
    @Expose
    private Image image;
    @SerializedName("totalCreatedUsers")
    @Expose
    private int totalCreatedUsers;
    @SerializedName("ratedByUserCount")
    @Expose
    private int ratedByUserCount;
    /**
     * This is a float while the counters around it are ints, and the parcel writes it with
     * writeFloat to match.
     */
    @SerializedName("totalRatingPoints")
    @Expose
    private float totalRatingPoints;
    @SerializedName("cronHardDeleteCount")
    @Expose
    private int cronHardDeleteCount;
    @SerializedName("rememberMe")
    @Expose
    private boolean rememberMe;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("paymentMethod")
    @Expose
    private String paymentMethod;

    @SerializedName("workBalance")
    @Expose
    private double workBalance;

    @SerializedName("dailyEarnings")
    @Expose
    private double dailyEarnings;


    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("contacts")
    @Expose
    private List<Contact> contacts = null;
    @SerializedName("token")
    @Expose
    private String token;
    /**
     * Gson expects a JSON object under the key "driverID" and parses it into a full Driver, so the
     * field holds the driver's data rather than an id string.
     */
    @SerializedName("driverID")
    @Expose
    private Driver driver;
    @SerializedName("address")
    @Expose
    private Address address;
    @SerializedName("activeBooking")
    @Expose
    private ActiveBooking activeBooking;
    @SerializedName("driverAddressID")
    @Expose
    private DriverAddressID driverAddressID;
    @SerializedName("activeBookingRequest")
    @Expose
    private ActiveBookingRequest activeBookingRequest;
    @SerializedName("notificationCount")
    @Expose
    private int notificationCount;
    /**
     * createFromParcel delegates to the protected Parcel constructor; newArray only allocates an
     * array of nulls.
     */
    public final static Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {


        @SuppressWarnings({
                "unchecked"
        })
        public LoginResponse createFromParcel(Parcel in) {
            return new LoginResponse(in);
        }

        public LoginResponse[] newArray(int size) {
            return (new LoginResponse[size]);
        }

    }
            ;

    /**
     * No args constructor for use in serialization
     *
     */
    public LoginResponse() {
    }

    /**
     * There is no setter, so driverAddressID is set only by Gson or by a parcel.
     */
    public DriverAddressID getDriverAddressID() {
        return driverAddressID;
    }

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getUtcoffset() {
        return utcoffset;
    }

    public void setUtcoffset(int utcoffset) {
        this.utcoffset = utcoffset;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPhoneVerified() {
        return isPhoneVerified;
    }

    public void setPhoneVerified(boolean isPhoneVerified) {
        this.isPhoneVerified = isPhoneVerified;
    }

    public boolean isEmailVerified() {
        return isEmailVerified;
    }

    public void setEmailVerified(boolean isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    public boolean isAdminVerified() {
        return isAdminVerified;
    }

    public void setAdminVerified(boolean isAdminVerified) {
        this.isAdminVerified = isAdminVerified;
    }

    public boolean isOnDutyFlag() {
        return onDutyFlag;
    }

    public void setOnDutyFlag(boolean onDutyFlag) {
        this.onDutyFlag = onDutyFlag;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public List<String> getRole() {
        return role;
    }

    public void setRole(List<String> role) {
        this.role = role;
    }

    public int getTotalCreatedUsers() {
        return totalCreatedUsers;
    }

    public void setTotalCreatedUsers(int totalCreatedUsers) {
        this.totalCreatedUsers = totalCreatedUsers;
    }

    public int getRatedByUserCount() {
        return ratedByUserCount;
    }

    public void setRatedByUserCount(int ratedByUserCount) {
        this.ratedByUserCount = ratedByUserCount;
    }

    public float getTotalRatingPoints() {
        return totalRatingPoints;
    }

    public void setTotalRatingPoints(float totalRatingPoints) {
        this.totalRatingPoints = totalRatingPoints;
    }

    public int getCronHardDeleteCount() {
        return cronHardDeleteCount;
    }

    public void setCronHardDeleteCount(int cronHardDeleteCount) {
        this.cronHardDeleteCount = cronHardDeleteCount;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public double getWorkBalance() {
        return workBalance;
    }

    public double getDailyEarnings() {
        return dailyEarnings;
    }


    public void setWorkBalance(double workBalance) {
        this.workBalance = workBalance;
    }

    public void setDailyEarnings(double dailyEarnings) {
        this.dailyEarnings = dailyEarnings;
    }


    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPaymentMethod(String selectedPaymentMethod) {
        paymentMethod = selectedPaymentMethod;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The stream order here is the contract with LoginResponse(Parcel). It runs from v through
     * notificationCount and ends with the two card flags. Any insertion, removal or reorder must
     * be repeated in the constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(v);
        dest.writeString(updatedAt);
        dest.writeString(createdAt);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(countryCode);
        dest.writeInt(utcoffset);
        dest.writeString(id);
        dest.writeByte((byte) (isPhoneVerified ? 1 : 0));
        dest.writeByte((byte) (isEmailVerified ? 1 : 0));
        dest.writeByte((byte) (isAdminVerified ? 1 : 0));
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeByte((byte) (isBlocked ? 1 : 0));
        dest.writeByte((byte) (onDutyFlag ? 1 : 0));
        // writeParcelable records the class name and then calls Image's own writeToParcel. A null
        // image is written as a null marker and reads back as null.
        dest.writeParcelable(image, flags);
        // role travels as a list of strings, and the constructor rebuilds it with
        // createStringArrayList.
        dest.writeStringList(role);
        dest.writeInt(totalCreatedUsers);
        dest.writeInt(ratedByUserCount);
        dest.writeFloat(totalRatingPoints);
        dest.writeInt(cronHardDeleteCount);
        dest.writeByte((byte) (rememberMe ? 1 : 0));
        dest.writeString(lastName);
        dest.writeString(paymentMethod);
        dest.writeDouble(workBalance);
        dest.writeDouble(dailyEarnings);
        dest.writeString(name);
        // writeList tags each element with its type, so the matching readList needs Contact's
        // class loader to rebuild the items.
        dest.writeList(contacts);
        dest.writeString(token);
        // The nested objects follow one after another. Each readParcelable in the constructor must
        // ask for them in this order: driver, address, activeBooking, driverAddressID, then
        // activeBookingRequest.
        dest.writeParcelable(driver, flags);
        dest.writeParcelable(address, flags);
        dest.writeParcelable(activeBooking, flags);
        dest.writeParcelable(driverAddressID,flags);
        dest.writeParcelable(activeBookingRequest, flags);
        dest.writeInt(notificationCount);
        dest.writeByte((byte) (isCardAdded ? 1 : 0));
        dest.writeByte((byte) (isCardSkip ? 1 : 0));
    }

    /**
     * Reads every value in the order writeToParcel wrote it. Each Parcelable read passes its own
     * class's loader so the framework can find that class's CREATOR from the name stored in the
     * stream.
     */
    protected LoginResponse(Parcel in) {
        v = in.readInt();
        updatedAt = in.readString();
        createdAt = in.readString();
        mobile = in.readString();
        email = in.readString();
        countryCode = in.readString();
        utcoffset = in.readInt();
        id = in.readString();
        isPhoneVerified = in.readByte() != 0;
        isEmailVerified = in.readByte() != 0;
        isAdminVerified = in.readByte() != 0;
        isDeleted = in.readByte() != 0;
        isBlocked = in.readByte() != 0;
        // Like the other flags, any nonzero byte becomes true.
        onDutyFlag = in.readByte() !=0;
        image = in.readParcelable(Image.class.getClassLoader());
        role = in.createStringArrayList();
        totalCreatedUsers = in.readInt();
        ratedByUserCount = in.readInt();
        totalRatingPoints = in.readFloat();
        cronHardDeleteCount = in.readInt();
        rememberMe = in.readByte() != 0;
        lastName = in.readString();
        paymentMethod = in.readString();
        workBalance = in.readDouble();
        dailyEarnings = in.readDouble();
        name = in.readString();
        // A fresh list is created before readList fills it, so after unparceling contacts is a
        // non-null list.
        contacts = new ArrayList<Contact>();
        in.readList(contacts, Contact.class.getClassLoader());
        token = in.readString();
        driver = in.readParcelable(Driver.class.getClassLoader());
        address = in.readParcelable(Address.class.getClassLoader());
        activeBooking = in.readParcelable(ActiveBooking.class.getClassLoader());
        driverAddressID = in.readParcelable(DriverAddressID.class.getClassLoader());
        activeBookingRequest = in.readParcelable(ActiveBookingRequest.class.getClassLoader());
        notificationCount = in.readInt();
        isCardAdded = in.readByte() != 0;
        isCardSkip = in.readByte() != 0;
    }

    /**
     * Returns true only when the driver's tag equals "THIRD_PARTY_DRIVER" ignoring case. For
     * example, "third_party_driver" gives true, while a null tag or "DRIVER" gives false. The null
     * test short-circuits before equalsIgnoreCase, but getDriver() is used without a check, so it
     * expects a non-null driver.
     */
    public boolean isWhiteLabel(){
        return this.getDriver().getTag() != null && this.getDriver().getTag().equalsIgnoreCase("THIRD_PARTY_DRIVER");
    }
}
