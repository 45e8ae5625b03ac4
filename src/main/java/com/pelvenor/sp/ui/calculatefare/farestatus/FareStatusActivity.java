/*
 * Shows the fare status of the active booking. It reads the order updates stored for the current
 * user and hands that same list to FareStatusAdapter for per-row display. It also sums the amounts
 * into pending, accepted and refused totals, which appear in three header text views. onCreate
 * must run init before setData, because setData writes into the views and RecyclerView that init
 * looks up.
 */
package com.pelvenor.sp.ui.calculatefare.farestatus;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.model.LoginResponse.OrderUpdate;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.calculatefare.farestatus.adapter.FareStatusAdapter;
import com.pelvenor.sp.util.DecimalUtil;

/**
 *
 * @description : Fare Status Activity to show all the order status with fare status.
 */
public class FareStatusActivity extends BaseActivity implements View.OnClickListener {

    private  TextView tvPendingOrders;
    private  TextView tvAcceptedOrders;
    private  TextView tvRefusedOrders;
    private  LinearLayout llSoporte;
    private static final Long ORDER_HELP = 360061466231L;
    private static final Long ORDER_AMOUNT = 360004036292L;
    private  ImageView ivBack;
    private RecyclerView rvStatusFare;
    private FareStatusAdapter fareStatusAdapter;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare_status);
        init();
        setData();
        showHelp();
    }

    /**
     * @description : To initialise all views and variables
     */
    public void init() {
        tvPendingOrders = findViewById(R.id.tvPendingOrders);
        tvAcceptedOrders = findViewById(R.id.tvAcceptedOrders);
        tvRefusedOrders =  findViewById(R.id.tvRefusedOrders);
        llSoporte =  findViewById(R.id.llSoporte);
        ivBack =  findViewById(R.id.ivBack);
        // The back arrow is the only view routed to onClick, which maps it to the system back
        // action.
        ivBack.setOnClickListener(this);
        rvStatusFare = findViewById(R.id.rvStatusFare);

    }

    /**
     * @description : To set all order data to list.
     */
    private void setData(){
        double pending = 0,accepted=0,refused=0;
        // Neither the stored user data nor its active booking is checked for null, so this screen
        // expects a booking to exist when it opens.
        ActiveBooking activeBooking = CommonData.getUserData().getActiveBooking();
        fareStatusAdapter = new FareStatusAdapter(activeBooking.getOrderUpdates(),FareStatusActivity.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(FareStatusActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvStatusFare.setAdapter(fareStatusAdapter);
        rvStatusFare.setLayoutManager(layoutManager);
        // Status 0 adds its amount to pending. Status 1 or 2 adds its amount to accepted or
        // refused and subtracts it from pending, and other status values are skipped. For updates
        // 0 $50, 1 $50, 0 $20 this gives pending 20, accepted 50 and refused 0. Pending drops
        // below zero if an acceptance has no matching pending entry.
        for (OrderUpdate orderUpdate :activeBooking.getOrderUpdates()){
            switch (orderUpdate.getStatus()){
                case 0:
                    //pending order
                    pending = pending +orderUpdate.getOrderAmount();
                    break;
                case 1:
                    //accepted order
                    accepted = accepted +orderUpdate.getOrderAmount();
                    pending = pending-orderUpdate.getOrderAmount();
                    break;
                case 2:
                    //refused order
                    refused = refused +orderUpdate.getOrderAmount();
                    pending = pending-orderUpdate.getOrderAmount();
                    break;
            }
        }
        // Each total is shown with a dollar sign and two decimals from DecimalUtil.
        tvAcceptedOrders.setText("$"+DecimalUtil.twoDecimal(accepted));
        tvPendingOrders.setText("$"+DecimalUtil.twoDecimal(pending));
        tvRefusedOrders.setText("$"+DecimalUtil.twoDecimal(refused));
    }

    private void showHelp(){
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
    }

    @Override
    public void onClick (View view) {
        switch (view.getId()){
            case R.id.ivBack :{
                onBackPressed();
            }
        }
    }
}
