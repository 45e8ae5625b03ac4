// Stand-in for the Places API's Place: a place known only by the address the user typed.
package com.google.android.gms.location.places;

public class Place {
    private final CharSequence address;

    public Place(CharSequence address) {
        this.address = address;
    }

    public CharSequence getAddress() {
        return address;
    }
}
