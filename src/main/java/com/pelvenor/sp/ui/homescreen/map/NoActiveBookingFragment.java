/*
 * Gives the fragment a fixed layout as its view; newInstance sets no arguments, so every instance
 * shows the same view.
 */
package com.pelvenor.sp.ui.homescreen.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvenor.sp.R;

/**
 * Placeholder on the map tab while the driver has no active booking.
 */
public class NoActiveBookingFragment extends Fragment {

    public static NoActiveBookingFragment newInstance() {
        return new NoActiveBookingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false leaves attaching the view to the fragment manager; the container only supplies
        // layout parameters.
        return inflater.inflate(R.layout.fragment_no_active_booking, container, false);
    }
}
