// Stand-in for the country-picker library's CountryPickerListener: told the country the user picked.
package com.mukesh.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
