package com.pelvenor.sp.data.model.LoginResponse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "address" object of the login reply. The app reads none of its fields.
 */
public class Address implements Parcelable
{

    public final static Creator<Address> CREATOR = new Creator<Address>() {

        public Address createFromParcel(Parcel in) {
            return new Address();
        }

        public Address[] newArray(int size) {
            return (new Address[size]);
        }

    }
            ;

    public Address() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
