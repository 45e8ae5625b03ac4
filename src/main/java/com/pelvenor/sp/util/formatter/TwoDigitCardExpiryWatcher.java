package com.pelvenor.sp.util.formatter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Puts a "/" after the two-digit month while the expiry date is typed, giving "MM/YYYY". Deleting
 * is left alone, so the slash can be erased.
 */
public class TwoDigitCardExpiryWatcher implements TextWatcher {

    private boolean adding;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        adding = after > count;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!adding) {
            return;
        }
        if (s.length() == 2 && s.toString().indexOf('/') < 0) {
            s.append('/');
        } else if (s.length() > 2 && s.charAt(2) != '/') {
            s.insert(2, "/");
        }
    }
}
