/*
 * Shows a scrolling, paged list of bookings for the one service type passed in its arguments. The
 * view builds its own presenter over a Retrofit-backed interactor. Pages are requested by
 * pull-to-refresh, which resets the offset to 0, and by the endless scroll listener, which sets it
 * to the adapter's item count. Results come back through showData, which replaces or appends rows
 * depending on that offset.
 */
package com.pelvenor.sp.ui.homescreen.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseFragment;
import com.pelvenor.sp.ui.baserecycler.ActionItemListener;
import com.pelvenor.sp.ui.homescreen.services.adapter.ServicesAdapter;
import com.pelvenor.sp.ui.homescreen.services.model.BookingData;
import com.pelvenor.sp.ui.homescreen.services.model.ServiceDetails;
import com.pelvenor.sp.ui.homescreen.services.servicedetails.BookingDetails;
import com.pelvenor.sp.ui.splash.SplashActivity;
import com.pelvenor.sp.util.EndlessRecyclerOnScrollListener;

public class ServicesFragment extends BaseFragment implements ServicesView {

	/**
	 * skip is the offset of the request in flight, dbCount is the total reported by the last
	 * response, and serviceType selects which statuses the interactor asks for.
	 */
	private int skip = 0, dbCount, serviceType;
	private RecyclerView rvNotifications;
	private ServicesAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	private Context mContext;
	private ServicesPresenter mServicesPresenter;
	private LinearLayout bg;
	private TextView tvNoNotifications;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Double driverPayment;

	public ServicesFragment() {
	}

	/**
	 * The type goes into the arguments under "serviceType" and is read back in onCreateView.
	 */
	public static ServicesFragment newInstance(int type) {

		ServicesFragment fragment = new ServicesFragment();
		Bundle args = new Bundle();
		args.putInt("serviceType", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		// Kept for the layout manager and for the details intent.
		mContext = context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notification, container, false);
		if (getArguments() != null) {
			// A missing key gives -1. With no arguments at all the field keeps 0, which selects a
			// different status list in the interactor.
			serviceType = getArguments().getInt("serviceType", -1);
		}
		// A new presenter is built each time the view is created, with this fragment as its view.
		mServicesPresenter = new ServicesPresenterImpl(this, new ServicesInteractorImpl(RestClient.getRetrofitBuilder()));
		mServicesPresenter.onAttach();
		// The order matters: init finds the RecyclerView, initRecyclerview needs it and creates
		// the layout manager, and the scroll listener needs that manager.
		init(view);
		initRecyclerview();
		setOnScrollListener();
		return view;
	}

	private void init(View view) {
		bg = view.findViewById(R.id.bg);
		tvNoNotifications = view.findViewById(R.id.tvNoNotifications);
		rvNotifications = view.findViewById(R.id.rvNotifications);

		swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to 0 makes showData replace the list instead of appending to it. Pages
				// are always 10 rows.
				skip = 0;
				mServicesPresenter.onLoadView(10, skip, serviceType);
			}
		});
	}

	private void initRecyclerview() {
		mAdapter = new ServicesAdapter(new ActionItemListener() {
			@Override
			public void onRetry() {

			}
		}, this);
		mLayoutManager = new LinearLayoutManager(mContext);
		rvNotifications.setLayoutManager(mLayoutManager);
		rvNotifications.setAdapter(mAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setOnScrollListener() {
		rvNotifications.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
			@Override
			public void onLoadMore(int page) {
				// A count of exactly 1 is treated as a fresh list and restarts at offset 0.
				// Otherwise the offset is the rows already shown: with 10 rows, skip becomes 10.
				if (mAdapter.getItemCount() == 1) {
					skip = 0;
				} else {
					skip = mAdapter.getItemCount();
				}
				// A non-zero offset is requested only while the server total is larger. With
				// dbCount 23 and skip 10, rows 10 to 19 are fetched, but with dbCount 10 nothing
				// is.
				if (skip == 0 || dbCount > skip) {

					mServicesPresenter.onLoadView(10, skip, serviceType);
				}
			}
		});
	}

	/**
	 * @param data the loaded bookings; shows them or the empty message
	 */
	@Override
	public void showData(ServiceDetails data) {
		swipeRefreshLayout.setRefreshing(false);
		bg.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		// The total is refreshed from every response, so later scroll checks use the newest count.
		dbCount = data.getDataCount();
		// A non-empty page appends when skip is non-zero and replaces the list when skip is 0. The
		// empty message and hidden list apply whenever a page has no items, whatever the offset.
		if (data.getBookingData().size() != 0 && skip != 0) {
			mAdapter.addDataList(data.getBookingData(), serviceType);
		} else if (data.getBookingData().size() != 0) {
			mAdapter.updateDataList(data.getBookingData(), serviceType);
		} else {
			tvNoNotifications.setVisibility(View.VISIBLE);
			tvNoNotifications.setText(R.string.no_bookings);
			swipeRefreshLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts BookingDetails with the booking under "booking_id" and the driver payment as a double
	 * under "Driver".
	 */
	public void openDetailsScreen(BookingData bookingData) {
		// A booking without a price breakup, like one without a driver payment, passes 0.
		driverPayment = bookingData.getPriceBreakUp() == null ? 0 : bookingData.getPriceBreakUp().getDriverPayment();
		Bundle bundle = new Bundle();
		bundle.putDouble("Driver", driverPayment);
		Intent intent = new Intent(mContext, BookingDetails.class);
		intent.putExtra("booking_id", bookingData);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Reopens the splash screen, and finishAffinity closes this activity and the ones below it in
	 * the task that share its affinity.
	 */
	public void startActiveBooking() {
		Intent intent = new Intent(getActivity(), SplashActivity.class);
		startActivity(intent);
		getActivity().finishAffinity();
	}
}
