/*
 * Plain mutable holder of four strings for a new card; nothing here checks, formats or masks them,
 * and a new object has all four null.
 */
package com.pelvenor.sp.ui.workbalance.model.addcarddata;

/**
 * What the driver typed on the add-card screen. The expiry date is "MM/YYYY".
 */
public class AddCardData {

    private String cardHolderName;
    /**
     * Card number and cvv are strings, so leading zeros, e.g. a cvv of 012, are kept.
     */
    private String cardNumber;
    private String expiryDate;
    private String cvv;

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }
}
