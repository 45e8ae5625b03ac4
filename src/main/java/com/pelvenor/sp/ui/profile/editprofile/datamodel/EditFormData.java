/*
 * Plain mutable holder for edited profile values, with no parceling and no checks; a new object
 * has every field null until its setter runs.
 */
package com.pelvenor.sp.ui.profile.editprofile.datamodel;

import com.pelvenor.sp.data.model.LoginResponse.Image;

/**
 * What the driver typed on the edit-profile screen.
 */
public class EditFormData {

    private String firstName;
    private String lastName;
    private String email;
    /**
     * mobile and countryCode stay separate strings, as typed.
     */
    private String mobile;
    private String countryCode;
    /**
     * savedAddress is one free-text string, unlike the registration form's separate latitude and
     * longitude.
     */
    private String savedAddress;
    private String licenceNumber;
    /**
     * Year and licence number are strings, so values keep their typed form and no range is checked
     * here.
     */
    private String year;
    private String color;
    /**
     * image is the Image type from the login response model; this form has no local file field.
     */
    private Image image;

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

    public String getSavedAddress() {
        return savedAddress;
    }

    public void setSavedAddress(String savedAddress) {
        this.savedAddress = savedAddress;
    }

    public String getLicenceNumber() {
        return licenceNumber;
    }

    public void setLicenceNumber(String licenceNumber) {
        this.licenceNumber = licenceNumber;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
