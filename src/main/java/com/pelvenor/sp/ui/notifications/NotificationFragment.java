/*
 * Shows the user's notifications as a paged list and acts as the NotificationView for a presenter
 * it builds over the shared Retrofit client. Pages are requested 10 at a time with an offset in
 * skip. The endless scroll listener derives that offset from the adapter's item count and stops
 * once it reaches the server total kept in dbCount. Pull-to-refresh restarts at offset 0. showdata
 * replaces the list for the first page or an empty page and appends otherwise. The presenter is
 * attached in onCreateView and detached in onDestroy.
 */
package com.pelvenor.sp.ui.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.notifications.Notification;
import com.pelvenor.sp.data.model.notifications.NotificationData;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseFragment;
import com.pelvenor.sp.ui.baserecycler.ActionItemListener;
import com.pelvenor.sp.ui.baserecycler.adapter.NotificationRecyclerAdapter;
import com.pelvenor.sp.ui.notifications.content.NotifContentActivity;
import com.pelvenor.sp.util.EndlessRecyclerOnScrollListener;

public class NotificationFragment extends BaseFragment implements NotificationView {

    private NotificationPresenter mNotificationPresenter;
    private Context mContext;
    private RecyclerView rvNotifications;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private NotificationRecyclerAdapter mAdapter;
    /**
     * Offset of the next page to request; when a response arrives, 0 makes showdata replace the
     * list instead of appending.
     */
    private int skip = 0;
    /**
     * Total notification count from the latest response; the scroll listener requests no more once
     * skip reaches it.
     */
    private int dbCount=0;
    private TextView tvNoNotifications;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Kept for the LinearLayoutManager built in initRecyclerview.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mNotificationPresenter.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        // A new presenter and interactor are built each time the view is created.
        mNotificationPresenter = new NotificationPresenterImpl(this, new NotificationInteractorImpl(RestClient.getRetrofitBuilder()));

        init(view);
        // Has to come before setOnScrollListener, whose listener is built around mLayoutManager.
        initRecyclerview();
        setOnScrollListener();
        mNotificationPresenter.onAttach();
        // Opening the screen marks all notifications read. The first page is loaded by the scroll
        // listener when the list is first laid out.
        mNotificationPresenter.readAllNotifications(true,true);
        return view;
    }

    private void init(View view) {
        tvNoNotifications=view.findViewById(R.id.tvNoNotifications);
        rvNotifications = view.findViewById(R.id.rvNotifications);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the next showdata replace the list rather than append to
                // it.
                skip = 0;
                mNotificationPresenter.getNotifications(10, skip);
            }
        });

    }

    private void initRecyclerview() {
        mAdapter = new NotificationRecyclerAdapter(new ActionItemListener() {
            @Override
            public void onRetry() {

            }
        }, this);
        mLayoutManager = new LinearLayoutManager(mContext);
        rvNotifications.setLayoutManager(mLayoutManager);
        rvNotifications.setAdapter(mAdapter);

    }

    @Override
    public void showdata(NotificationData notificationData) {
        swipeRefreshLayout.setRefreshing(false);
            // skip is read when the response arrives. A refresh (skip 0) replaces the list, while
            // a page loaded at skip 10 with ten items is appended after the first ten.
            if (notificationData.getNotifications().size() == 0||skip == 0) {
                mAdapter.updateDataList(notificationData.getNotifications());

            } else {
                mAdapter.addDataList(notificationData.getNotifications());

            }
            dbCount=notificationData.getNotificationCount();
    }
    private void setOnScrollListener(){
        rvNotifications.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // An adapter count of 1 is treated like an empty list and restarts at offset 0.
                // With 10 items and dbCount 25, skip becomes 10 and the next page is requested.
                // With 25 items and dbCount 25, nothing is requested.
                if(mAdapter.getItemCount()==1)skip=0;
                else skip = mAdapter.getItemCount();
                if(skip==0||dbCount>skip) mNotificationPresenter.getNotifications(10, skip);
            }
        });
    }

    public void goToNotificationContent(Notification notification) {
        // Opens the detail screen for the given notification.
        startActivity(NotifContentActivity.callingIntent(getContext(), notification));
    }
}
