/*
 * Holds the registration fields as a mutable bean that an Android Parcel can carry. writeToParcel
 * and the Parcel constructor mirror each other field by field, since a Parcel stores values in
 * sequence without names. The Image model crosses as a nested Parcelable and the local picture
 * file as its path string, with null kept as null for both; the other fields are strings and two
 * doubles.
 */
package com.pelvenor.sp.ui.onboarding.register.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvenor.sp.data.model.LoginResponse.Image;

import java.io.File;

/**
 * The registration form, filled on the first screen and completed with the vehicle on the second.
 * It travels between the two as the "reg_data" extra.
 */
public class RegisterFormData implements Parcelable {
    private String firstName;
    private String lastName;
    private String email;
    /**
     * password and confirmPassword are kept as two values; nothing here compares them.
     */
    private String password;
    private String confirmPassword;
    /**
     * Mobile number and country code are stored apart as entered; nothing here joins or checks
     * them.
     */
    private String mobile;
    private String countryCode;
    /**
     * image is the Image model and imageFile a local file; only imageFile's path is parceled, so
     * the receiving side gets a File for the same path, not a copy of its contents.
     */
    private Image image;
    private File imageFile;
    /**
     * Coordinates are primitives, so an unset form carries 0.0 and reads back as 0.0, the same as
     * a real zero coordinate.
     */
    private double latitude;
    private double longitude;
    private String bankName;
    private String accountType;
    private String accountOwnerName;
    /**
     * Account and identity numbers are strings, so leading zeros and separators survive as typed.
     */
    private String accountNumber;
    private String identityNumber;
    private String vehicleColor;
    private String licenceNumber;
    private String vehicleYear;
    private String modelName;
    private String vehicleType;
    /**
     * Vehicle details are free strings; vehicleYear is text, so no numeric range is enforced here.
     */
    private String carType;

    /**
     * Android rebuilds the object through this public static field named CREATOR; newArray gives
     * typed arrays of the requested size.
     */
    public final static Creator<RegisterFormData> CREATOR = new Creator<RegisterFormData>() {

        public RegisterFormData createFromParcel(Parcel in) {
            return new RegisterFormData(in);
        }

        public RegisterFormData[] newArray(int size) {
            return (new RegisterFormData[size]);
        }

    }
            ;

    /**
     * For filling through the setters; all fields start null or 0.0.
     */
    public RegisterFormData() {
    }

    /**
     * Reads must match writeToParcel in order and type; swapping two string reads silently swaps
     * their values, and a type mismatch shifts every read after it. A new field needs a read and a
     * write at the same position.
     */
    protected RegisterFormData(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        password = in.readString();
        confirmPassword = in.readString();
        mobile = in.readString();
        countryCode = in.readString();
        // Image's class loader lets the nested object be found when unparceling; null written by
        // writeParcelable comes back as null.
        image = in.readParcelable(Image.class.getClassLoader());
        String imagePath = in.readString();
        // A null path means no file was set and restores a null File.
        imageFile = imagePath == null ? null : new File(imagePath);
        latitude = in.readDouble();
        longitude = in.readDouble();
        bankName = in.readString();
        accountType = in.readString();
        accountOwnerName = in.readString();
        accountNumber = in.readString();
        identityNumber = in.readString();
        vehicleColor = in.readString();
        licenceNumber = in.readString();
        vehicleYear = in.readString();
        modelName = in.readString();
        vehicleType = in.readString();
        carType = in.readString();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountOwnerName() {
        return accountOwnerName;
    }

    public void setAccountOwnerName(String accountOwnerName) {
        this.accountOwnerName = accountOwnerName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getLicenceNumber() {
        return licenceNumber;
    }

    public void setLicenceNumber(String licenceNumber) {
        this.licenceNumber = licenceNumber;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    /**
     * The picture file goes by its path. Reads in the Parcel constructor follow this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(confirmPassword);
        dest.writeString(mobile);
        dest.writeString(countryCode);
        // flags are passed on so Image writes itself under the same rules as this object.
        dest.writeParcelable(image, flags);
        // Writing the path keeps null distinct from an empty path; the File object itself is not
        // written.
        dest.writeString(imageFile == null ? null : imageFile.getPath());
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(bankName);
        dest.writeString(accountType);
        dest.writeString(accountOwnerName);
        dest.writeString(accountNumber);
        dest.writeString(identityNumber);
        dest.writeString(vehicleColor);
        dest.writeString(licenceNumber);
        dest.writeString(vehicleYear);
        dest.writeString(modelName);
        dest.writeString(vehicleType);
        dest.writeString(carType);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }
}
