// Stand-in for the Paymentez SDK's Card: the card details with their local checks; status and token are only ever set by a tokenising service.
package com.paymentez.android.model;

import java.util.Calendar;

public class Card {
    private String number;
    private String cvc;
    private String holderName;
    private Integer expiryMonth;
    private Integer expiryYear;
    private String status;
    private String token;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCVC(String cvc) {
        this.cvc = cvc;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setExpiryMonth(Integer expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(Integer expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    /**
     * 12 to 19 digits (spaces and dashes ignored) that pass the Luhn check.
     */
    public boolean validateNumber() {
        if (number == null) {
            return false;
        }
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    public boolean validateCVC() {
        return cvc != null && cvc.trim().matches("\\d{3,4}");
    }

    public boolean validateExpMonth() {
        return expiryMonth != null && expiryMonth >= 1 && expiryMonth <= 12;
    }

    /**
     * A valid month in the current month or later.
     */
    public boolean validateExpiryDate() {
        if (!validateExpMonth() || expiryYear == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        return expiryYear > year || (expiryYear == year && expiryMonth >= month);
    }
}
