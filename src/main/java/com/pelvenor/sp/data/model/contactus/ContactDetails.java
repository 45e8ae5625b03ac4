/*
 * Holds contact information parsed by Gson: an id, two timestamps, an availability flag, and
 * nested web address, mail and phone objects. The class does not implement Parcelable and offers
 * only getters and setters.
 */
package com.pelvenor.sp.data.model.contactus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactDetails {
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;
    /**
     * A missing isAvailable key leaves this false.
     */
    @SerializedName("isAvailable")
    @Expose
    private boolean isAvailable;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    /**
     * Nested objects stay null when their key is absent from the JSON.
     */
    @SerializedName("webAddress")
    @Expose
    private WebAddress webAddress;
    @SerializedName("contactMail")
    @Expose
    private ContactMail contactMail;
    @SerializedName("phone")
    @Expose
    private Phone phone;

    /**
     * The JSON key reachUs fills this field, which reuses the WebAddress type. It has a getter but
     * no setter, so nothing in this class can change it after parsing.
     */
    @SerializedName("reachUs")
    @Expose
    private WebAddress address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public boolean isIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public WebAddress getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(WebAddress webAddress) {
        this.webAddress = webAddress;
    }

    public ContactMail getContactMail() {
        return contactMail;
    }

    public void setContactMail(ContactMail contactMail) {
        this.contactMail = contactMail;
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public WebAddress getAddress() { return address; }

}
