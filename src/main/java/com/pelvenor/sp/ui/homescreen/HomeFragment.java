/*
 * Builds the home screen: a profile header with a greeting, earnings and an optional work balance,
 * above a two-column grid of option tiles. onCreateView reads the stored login data, binds views,
 * wires header clicks, fills the header and then builds the grid. Header and tile clicks go to the
 * hosting activity through a static reference set by newInstance. The tile list is rebuilt from
 * current settings each time the fragment resumes. Its positions must match the order
 * setHomeOptions produces, which the adapter also assumes.
 */
package com.pelvenor.sp.ui.homescreen;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.util.CommonUtil;
import com.pelvenor.sp.util.DecimalUtil;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView ivProfile;
    private TextView tvEarnings, tvWorkBalance;
    private TextView tvName;
    private LinearLayout llworkbalance, lldivider, llEarnings;
    /**
     * Static and set only by newInstance, so that must run before the views are created; setData
     * and the click handlers all call into it.
     */
    private static HomeActivity mHomeActivity;
    private LoginResponse loginResponse;
    private RecyclerView rvOptions;
    private HomeOptionsAdapter homeAdapter;
    private Handler swipeHandler;
    private CardView cvAccounting;

    /**
     * Creates the fragment and stores the host activity in the shared static field. No arguments
     * bundle is attached.
     */
    public static HomeFragment newInstance(HomeActivity homeActivity) {
        HomeFragment fragment = new HomeFragment();
        mHomeActivity = homeActivity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: init binds the views before setListeners and setData touch them, and
        // initRecyclerView needs loginResponse for the wallet tile.
        View view = inflater.inflate(R.layout.home_fragment_new, container, false);
        loginResponse = CommonData.getUserData();
        init(view);
        setListeners();
        setData();
        initRecyclerView();
        return view;
    }

    private void setListeners() {
        llEarnings.setOnClickListener(this);
        llworkbalance.setOnClickListener(this);
        ivProfile.setOnClickListener(this);

    }

    private void init(View view) {

        ivProfile = view.findViewById(R.id.imgProfile);
        tvEarnings = view.findViewById(R.id.tvEarnings);
        tvWorkBalance = view.findViewById(R.id.tvWorkBalance);
        tvName = view.findViewById(R.id.tvName);
        llworkbalance = view.findViewById(R.id.llworkbalance);
        lldivider = view.findViewById(R.id.llDivider);
        llEarnings = view.findViewById(R.id.llEarnings);
        cvAccounting = view.findViewById(R.id.cvAccounting);
        rvOptions = view.findViewById(R.id.rvOptions);
        swipeHandler = new Handler();
    }

    private void setData() {
        loginResponse = CommonData.getUserData();
        if (loginResponse.getImage() != null && loginResponse.getImage().getThumbnail() != null && !loginResponse.getImage().getThumbnail().isEmpty())
            Glide.with(this).load(loginResponse.getImage().getThumbnail()).apply(RequestOptions.circleCropTransform()).into(ivProfile);

        // Work balance is shown only for accounting type NEW, compared case-insensitively. Any
        // other or missing type hides both the balance row and its divider.
        if (loginResponse.getDriver().getAccountingType() != null && loginResponse.getDriver().getAccountingType().equalsIgnoreCase("NEW")) {
            // The amount text is DecimalUtil's two-decimal form with a dollar prefix and a " usd"
            // suffix; total pay below uses the same format.
            tvWorkBalance.setText("$" + DecimalUtil.twoDecimal(loginResponse.getDriver().getWorkBalance()) + " usd");
        } else {
            lldivider.setVisibility(View.GONE);
            llworkbalance.setVisibility(View.GONE);
        }

        tvEarnings.setText("$" + DecimalUtil.twoDecimal(loginResponse.getDriver().getTotalPay()) + " usd");
        tvName.setText(mHomeActivity.getResources().getString(R.string.txt_hello) + " " + loginResponse.getName());
        // The whole accounting card is hidden when CommonUtil says earnings should not be shown.
        if (!CommonUtil.hasToShowEarnings(loginResponse)) {
            cvAccounting.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        // setHomeOptions replaces the adapter on every call, so the click listener is attached to
        // the new adapter before it is set on the list.
        rvOptions.setLayoutManager(new GridLayoutManager(getContext(), 2));
        setHomeOptions();
        rvOptions.setNestedScrollingEnabled(false);
        homeAdapter.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions follow the order built in setHomeOptions: 0 is services. Position 1 is
                // the wallet when earnings are shown, otherwise notifications; duty is the last.
                int position = rvOptions.getChildAdapterPosition(v);
                // The last position maps to case 3 whatever the count. With earnings there are
                // four tiles: 1 wallet, 2 notifications, 3 duty. Without them there are three, so
                // position 2 is last and becomes duty, and position 1 goes to notifications.
                switch (position == homeAdapter.getItemCount() - 1 ? 3 : position) {
                    case 0:
                        mHomeActivity.goTo("services");
                        break;
                    case 1:
                    case 2:
                        if (position == 2 || !CommonUtil.hasToShowEarnings(loginResponse))
                            mHomeActivity.goTo("notifications");
                        else mHomeActivity.goTo("wallet");
                        break;
                    case 3:
                        // Passes the duty flag from the login data read when the view was created,
                        // not a fresh copy from CommonData.
                        mHomeActivity.setOnDuty(loginResponse.isOnDutyFlag());
                        break;

                }
            }
        });
        rvOptions.setAdapter(homeAdapter);
    }

    @Override
    public void onClick(View v) {
        // Header clicks: the profile picture, the earnings row and the work balance row each
        // navigate by route name. Other ids fall through and do nothing.
        switch (v.getId()) {

            case R.id.imgProfile:
                mHomeActivity.goTo("profile");
                break;
            case R.id.llEarnings:
                mHomeActivity.goTo("earnings");
                break;

            case R.id.llworkbalance:
                mHomeActivity.goTo("workbalance");
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false, so no menu item is handled here.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds and attaches the options on return so the notification and duty labels are
        // current. The null check skips the first resume, before initRecyclerView has built an
        // adapter.
        if (homeAdapter != null) initRecyclerView();
    }

    private void setHomeOptions() {
        // Fixed order: services, optional wallet, notification status, then duty status. Both the
        // fragment's click switch and the adapter's binding depend on it.
        ArrayList options = new ArrayList();
        options.add(getContext().getResources().getString(R.string.txt_my_services));
        // The wallet check uses the loginResponse field. The duty label below rereads the stored
        // user data, so it reflects changes made after the view was created.
        if (CommonUtil.hasToShowEarnings(loginResponse))
            options.add(getContext().getResources().getString(R.string.txt_my_wallet));
        if (CommonUtil.isNotificationsActive(getContext())) {
            options.add(getContext().getResources().getString(R.string.txt_active_notifications));
        } else {
            options.add(getContext().getResources().getString(R.string.txt_inactive_notifications));
        }
        if (CommonData.getUserData().isOnDutyFlag()) {
            options.add(getDriverStatus(true));
        } else {
            options.add(getDriverStatus(false));
        }
        // A new adapter is made on each call. initRecyclerView then attaches the click listener
        // and sets the adapter on the list.
        homeAdapter = new HomeOptionsAdapter(options);

    }

    /**
     * Maps the duty flag to the online or offline label. A null Boolean would throw when unboxed.
     */
    public String getDriverStatus(Boolean isActive) {
        String online = getContext().getResources().getString(R.string.txt_online);
        String offline = getContext().getResources().getString(R.string.txt_offline);

        if (isActive) {
            return online;
        }
        return offline;
    }

    /**
     * Empty; this class registers no toggle with this listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
