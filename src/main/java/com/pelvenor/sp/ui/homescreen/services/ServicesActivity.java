/*
 * Hosts the bookings screen: on creation it inflates the activity layout and places the tabbed
 * bookings pager fragment into its container through changeFragment.
 */
package com.pelvenor.sp.ui.homescreen.services;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelvenor.sp.R;
import com.pelvenor.sp.util.Log;

public class ServicesActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_services);

		changeFragment(ServicesViewPagerFragment.newInstance(), "services_fragment");
	}

	/**
	 * Skips the swap only when a fragment with the same tag is attached and visible, so asking
	 * again for the open screen just logs. Otherwise the container's content is replaced, not
	 * stacked, with a fade, and no back stack entry is added.
	 */
	public void changeFragment(Fragment fragment, String tag) {
		if (getSupportFragmentManager().findFragmentByTag(tag) != null && getSupportFragmentManager().findFragmentByTag(tag).isVisible()) {
			Log.e("HOME_ACTIVITY", tag + " fragment is currently opened");
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.llContainer, fragment, tag)
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		}
	}
}
