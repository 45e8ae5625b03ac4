package com.pelvenor.sp.ui.workbalance.model.listcarddata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved card, shown by its last four digits.
 */
public class Cards {

    @SerializedName("last4")
    @Expose
    private String last4;

    public String getLast4() {
        return last4;
    }
}
