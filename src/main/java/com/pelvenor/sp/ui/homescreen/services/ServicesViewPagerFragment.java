/*
 * Holds two ServicesFragment pages, for types 0 and 2, in a ViewPager and keeps it in step with a
 * radio group. Swiping checks the matching button, and checking a button moves the pager. The two
 * listeners call each other, but the cycle ends because selecting the current page again or
 * checking an already checked button fires no further callback.
 */
package com.pelvenor.sp.ui.homescreen.services;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.base.BaseFragment;
import com.pelvenor.sp.ui.homescreen.services.adapter.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ServicesViewPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	private Context mContext;
	private ViewPager vpServices;
	/**
	 * Page fragments in pager order, passed to the PagerAdapter.
	 */
	private List listFragment = new ArrayList();
	private List activityList = new ArrayList();
	private RadioGroup rgServices;
	private RadioButton rbPast, rbUpcoming;

	public static ServicesViewPagerFragment newInstance() {
		return new ServicesViewPagerFragment();
	}

	@Override
	public void onAttach(Context context) {
		mContext = context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_services, container, false);
		init(view);
		setListener();
		setViewPager();
		return view;
	}

	private void setListener() {

		vpServices.addOnPageChangeListener(this);
		rgServices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rbPast maps to page 0, and any other checked id requests item 2. ViewPager
				// clamps an index past the last page, so with two pages this lands on page 1.
				if (checkedId == R.id.rbPast) {
					vpServices.setCurrentItem(0);
				} else {
					vpServices.setCurrentItem(2);
				}
			}
		});
	}

	private void init(View view) {

		vpServices = view.findViewById(R.id.vpServices);
		// A limit of 2 on each side exceeds the one neighbour two pages can have. Both page
		// fragments therefore keep their views and loaded lists while swiping.
		vpServices.setOffscreenPageLimit(2);
		rgServices = view.findViewById(R.id.rgServices);
		rbPast = view.findViewById(R.id.rbPast);
		rbUpcoming = view.findViewById(R.id.rbUpcoming);
	}

	public void setViewPager() {
		// Clearing first stops a recreated view from adding a second pair of pages to the list.
		listFragment.clear();
		// The child manager is used because the pages are nested inside this fragment.
		FragmentManager childFragmentManager = getChildFragmentManager();
		listFragment.add(ServicesFragment.newInstance(0));
		listFragment.add(ServicesFragment.newInstance(2));
		vpServices.setAdapter(new PagerAdapter(childFragmentManager, listFragment));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Position 0 checks the past button, and any other position checks the upcoming one.
		if (position == 0) {
			rbPast.setChecked(true);
		} else {
			rbUpcoming.setChecked(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
