/*
 * Gson target holding a dataCount and a bookingData list of BookingData objects; the list is null
 * when its key is absent.
 */
package com.pelvenor.sp.ui.homescreen.services.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceDetails {

    @SerializedName("dataCount")
    private int dataCount;
    @SerializedName("bookingData")
    private List<BookingData> bookingData;

    public int getDataCount() {
        return dataCount;
    }
    public List<BookingData> getBookingData() {
        return bookingData;
    }
}
