/*
 * Models one chat message as Gson parses it from JSON and as Android passes it between components.
 * It holds the text, the sender ids, the message id, the creation time, the read, deleted and
 * multimedia flags, and an optional Image. writeToParcel puts nine tagged values into the Parcel
 * in a fixed order. CREATOR hands the Parcel to the constructor, which takes the values back in
 * that same order.
 */
package com.pelvenor.sp.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessagesArray implements Parcelable
{
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("user")
    private String user;
    @Expose
    @SerializedName("_id")
    private String id;
    @Expose
    @SerializedName("createdAt")
    private String createdAt;
    /**
     * A primitive boolean defaults to false when the JSON omits its key.
     */
    @Expose
    @SerializedName("isRead")
    private boolean isRead;
    @Expose
    @SerializedName("isDeleted")
    private boolean isDeleted;
    @Expose
    @SerializedName("isMultimedia")
    private boolean isMultimedia;
    /**
     * This field's type is Image, not the Image_ class in this package.
     */
    @Expose
    @SerializedName("image")
    private Image image;
    @Expose
    @SerializedName("smrUser")
    private String smrUser;

    public final static Creator<MessagesArray> CREATOR = new Creator<MessagesArray>() {


        @SuppressWarnings({
                "unchecked"
        })
        public MessagesArray createFromParcel(Parcel in) {
            return new MessagesArray(in);
        }

        public MessagesArray[] newArray(int size) {
            return (new MessagesArray[size]);
        }

    }
            ;

    /**
     * Each readValue returns the boxed object that writeValue stored. The three boolean reads
     * unbox a Boolean, and the image read uses Image's class loader to rebuild whatever writeValue
     * recorded. The nine reads match the nine writes in writeToParcel one to one.
     */
    protected MessagesArray(Parcel in) {
        this.message = ((String) in.readValue((String.class.getClassLoader())));
        this.user = ((String) in.readValue((String.class.getClassLoader())));
        this.id = ((String) in.readValue((String.class.getClassLoader())));
        this.createdAt = ((String) in.readValue((String.class.getClassLoader())));
        this.isRead = ((boolean) in.readValue((boolean.class.getClassLoader())));
        this.isDeleted = ((boolean) in.readValue((boolean.class.getClassLoader())));
        this.isMultimedia = ((boolean) in.readValue((boolean.class.getClassLoader())));
        this.image = ((Image) in.readValue((Image.class.getClassLoader())));
        this.smrUser = ((String) in.readValue((String.class.getClassLoader())));
    }

    public MessagesArray() {
    }

    /**
     * Builds a message locally. id is left null and isRead and isDeleted stay false, so these
     * three get values only from setters, Gson or a Parcel.
     */
    public MessagesArray(String message,String user,String createdAt,boolean isMultimedia,Image image,String smrUser) {
        this.message = message;
        this.user = user;
        this.createdAt = createdAt;
        this.isMultimedia = isMultimedia;
        this.image = image;
        this.smrUser = smrUser;

    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isMultimedia() {
        return isMultimedia;
    }

    public void setMultimedia(boolean isMultimedia) {
        this.isMultimedia = isMultimedia;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getSmrUser() { return smrUser; }

    public void setSmrUser(String smrUser) {
        this.smrUser = smrUser;
    }

    /**
     * writeValue boxes each boolean to a Boolean and tags every entry with its type. For image it
     * needs a type that Parcel can write, such as a Parcelable, or it throws at run time.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(message);
        dest.writeValue(user);
        dest.writeValue(id);
        dest.writeValue(createdAt);
        dest.writeValue(isRead);
        dest.writeValue(isDeleted);
        dest.writeValue(isMultimedia);
        dest.writeValue(image);
        dest.writeValue(smrUser);
    }

    public int describeContents() {
        return 0;
    }

}
