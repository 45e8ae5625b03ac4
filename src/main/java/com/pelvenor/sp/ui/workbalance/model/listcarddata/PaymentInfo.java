package com.pelvenor.sp.ui.workbalance.model.listcarddata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of customer/list/card: the driver's saved cards, one row each; a row is a card with its description.
 */
public class PaymentInfo {

    @SerializedName("cards")
    @Expose
    private List<PaymentModel> cards = null;

    public List<PaymentModel> getCards() {
        return cards;
    }

    public static class PaymentModel extends Cards {

        @SerializedName("description")
        @Expose
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
