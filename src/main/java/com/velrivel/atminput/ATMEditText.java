package com.velrivel.atminput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Amount field that fills like an ATM keypad: digits enter from the right as cents, so typing
 * 1, 2, 5, 0 shows "12.50" (after the Currency prefix). Deleting a character removes the last digit.
 */
public class ATMEditText extends AppCompatEditText {

    /**
     * Written before the amount; Currency.NONE shows the bare amount.
     */
    public String Currency = "$";

    private final DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
    private boolean formatting;

    public ATMEditText(Context context) {
        this(context, null);
    }

    public ATMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                formatting = true;
                String digits = s.toString().replaceAll("[^0-9]", "");
                String text = digits.isEmpty() ? "" : Currency + format.format(new BigDecimal(digits).movePointLeft(2));
                s.replace(0, s.length(), text);
                setSelection(text.length());
                formatting = false;
            }
        });
    }

    /**
     * The amount shown, in units (the digits read as cents). Throws NumberFormatException when the
     * field holds no digit.
     */
    public double getCleanDoubleValue() {
        return Double.parseDouble(getText().toString().replaceAll("[^0-9]", "")) / 100;
    }
}
