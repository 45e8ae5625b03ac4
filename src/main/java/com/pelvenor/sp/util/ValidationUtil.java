package com.pelvenor.sp.util;

import android.util.Patterns;

import com.pelvenor.sp.R;

import java.util.Calendar;

/**
 * Form checks. The boolean checks say whether the value is valid; the int checks return 1 when
 * it is valid and otherwise the string resource of the error to show.
 */
public class ValidationUtil {

    private static final int VALID = 1;
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final String BANK_PROMPT = "SELECCIONE UN BANCO";

    private ValidationUtil() {
    }

    /**
     * True when the value is null or only blanks.
     */
    public static boolean genericEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isEmpty(String value) {
        return genericEmpty(value);
    }

    public static boolean checkEmail(String email) {
        return !genericEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean checkPassword(String password) {
        return !genericEmpty(password) && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * isConfirm picks the confirmation field's message.
     */
    public static int checkPassword(String password, boolean isConfirm) {
        if (!checkPassword(password)) {
            return isConfirm ? R.string.error_invalid_confirm_password : R.string.error_invalid_password;
        }
        return VALID;
    }

    public static int comparePassword(String password, String confirmPassword) {
        return password.equals(confirmPassword) ? VALID : R.string.error_password_mismatch;
    }

    /**
     * Letters (accented ones too), spaces, dots, apostrophes and hyphens.
     */
    public static boolean checkName(String name) {
        return !genericEmpty(name) && name.trim().matches("[\\p{L} .'-]+");
    }

    /**
     * A valid name of at least two words, first and last name.
     */
    public static int checkNameFirstAndLast(String name) {
        if (!checkName(name) || name.trim().split("\\s+").length < 2) {
            return R.string.error_invalid_name;
        }
        return VALID;
    }

    /**
     * The number without its country code: 7 to 15 digits.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && phone.trim().matches("\\d{7,15}");
    }

    /**
     * A four-digit year from 1900 to next year.
     */
    public static boolean checkYear(String year) {
        if (year == null || !year.trim().matches("\\d{4}")) {
            return false;
        }
        int value = Integer.parseInt(year.trim());
        return value >= 1900 && value <= Calendar.getInstance().get(Calendar.YEAR) + 1;
    }

    /**
     * A number greater than zero.
     */
    public static boolean checkAmount(String amount) {
        if (genericEmpty(amount)) {
            return false;
        }
        try {
            return Double.parseDouble(amount.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A bank was chosen, not the list's prompt row.
     */
    public static boolean checkBankname(String bankName) {
        return !genericEmpty(bankName) && !BANK_PROMPT.equalsIgnoreCase(bankName.trim());
    }

    public static boolean checkAccountType(String accountType) {
        return !genericEmpty(accountType);
    }

    public static boolean checkAccountNumber(String accountNumber) {
        return accountNumber != null && accountNumber.trim().matches("\\d+");
    }

    /**
     * A cédula (10 digits) or RUC (13 digits).
     */
    public static boolean checkIdentityNumber(String identityNumber) {
        return identityNumber != null && identityNumber.trim().matches("\\d{10}|\\d{13}");
    }
}
