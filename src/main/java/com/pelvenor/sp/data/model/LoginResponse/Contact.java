package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of "contacts" in the login reply. The app reads none of its fields.
 */
public class Contact implements Parcelable
{

    public final static Creator<Contact> CREATOR = new Creator<Contact>() {

        public Contact createFromParcel(Parcel in) {
            return new Contact();
        }

        public Contact[] newArray(int size) {
            return (new Contact[size]);
        }

    }
            ;

    public Contact() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
