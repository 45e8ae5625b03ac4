// Stand-in for the Places API's PlaceAutocomplete: opens the stand-in PlaceAutocompleteActivity and reads back the Place the user typed.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {
    static final String EXTRA_ADDRESS = "com.google.android.gms.location.places.ui.ADDRESS";

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_ADDRESS));
    }

    public static class IntentBuilder {
        /**
         * The mode is ignored here; in the Places API it picks overlay or full-screen display.
         */
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
