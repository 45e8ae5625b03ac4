/*
 * Shows booking rows in a RecyclerView on top of BaseRecyclerAdapter, which handles every view
 * type other than 0. Callers load rows through addDataList or updateDataList. Each passes the
 * items to the base class and also keeps a local list that binding and clicks index by adapter
 * position, so both lists must hold the same items in the same order. The service type passed with
 * each load decides whether the check icon shows and what a row tap asks of the owning
 * ServicesFragment.
 */
package com.pelvenor.sp.ui.homescreen.services.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.base.BaseRecyclerAdapter;
import com.pelvenor.sp.ui.baserecycler.ActionItemListener;
import com.pelvenor.sp.ui.homescreen.services.ServicesFragment;
import com.pelvenor.sp.ui.homescreen.services.model.BookingData;
import com.pelvenor.sp.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ServicesAdapter extends BaseRecyclerAdapter {
    /**
     * Set by each load call. 0 hides the check icon and sends every tap to the details screen; any
     * other value defers to the booking's isActiveOnBatch flag.
     */
    private int mServiceType;
    private List dataList;
    private ServicesFragment servicesFragment;

    public ServicesAdapter(ActionItemListener actionItemListener, ServicesFragment servicesFragment) {
        super(actionItemListener);
        this.servicesFragment = servicesFragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view type 0 is a booking item row
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_picker_details, parent, false);
            return new MyViewHolder(v);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's current adapter position, not the position argument, for both the
        // view-type test and the list lookup.
        if (getViewType(holder.getAdapterPosition()) == 0) {
            MyViewHolder itemHolder = (MyViewHolder) holder;
            BookingData bookingData = (BookingData) dataList.get(holder.getAdapterPosition());
            // A null entry is logged and the row is left unbound. Missing image data is only
            // logged, since nothing below reads the image.
            if(bookingData == null){
                Log.e("ERROR", "BOOKING DATA NULL");
                return;
            }
            if(bookingData.getCustomerImage() == null){
                Log.e("ERROR", "BOOKING CUSTOMER IMAGE NULL");
            } else if(bookingData.getCustomerImage().getThumbnail() == null){
                Log.e("ERROR", "BOOKING CUSTOMER THUMBNAIL NULL");
            }
            itemHolder.tvDestinationAddress.setText(bookingData.getDeliveryAddress());
            // Builds the title from the numeric id and customer name, e.g. id 42 and name "Client"
            // give "# 42 - Client".
            itemHolder.tvPickerName.setText("# "+bookingData.getBookingNumericId()+" - "+bookingData.getCustomerName());
            if(mServiceType == 0){
                itemHolder.ivCheck.setVisibility(View.GONE);
            } else {
                if(!bookingData.isActiveOnBatch()) {
                    // INVISIBLE keeps the icon's space in the layout, unlike GONE, so active and
                    // inactive rows keep the same width for text.
                    itemHolder.ivCheck.setVisibility(View.INVISIBLE);
                } else {
                    itemHolder.ivCheck.setVisibility(View.VISIBLE);
                }
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatTextView tvPickerName,tvDestinationAddress;
        private CardView rlDetails;
        private AppCompatImageView ivCheck;

        MyViewHolder(View itemView) {
            super(itemView);
            tvPickerName = itemView.findViewById(R.id.tvPickerName);
            ivCheck = itemView.findViewById(R.id.ivCheck);
            rlDetails = itemView.findViewById(R.id.rlDetails);
            tvDestinationAddress = itemView.findViewById(R.id.tvDestinationAddress);
            rlDetails.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlDetails:
                    if (servicesFragment != null) {
                        if(mServiceType != 0) {
                            // With a non-zero service type, a booking active on the batch starts
                            // the active-booking flow instead of opening its details.
                            if (((BookingData) dataList.get(getAdapterPosition())).isActiveOnBatch()){
                                servicesFragment.startActiveBooking();
                            } else {
                                servicesFragment.openDetailsScreen(((BookingData) dataList.get(getAdapterPosition())));
                            }
                        } else {
                            servicesFragment.openDetailsScreen(((BookingData) dataList.get(getAdapterPosition())));
                        }
                    }
                    break;
            }
        }
    }

    public void addDataList(List dataList, int serviceType) {
        // The cast requires an ArrayList; any other List implementation throws ClassCastException
        // here.
        super.addData((ArrayList) dataList);
        mServiceType = serviceType;
        // Appends rather than replaces, creating the local list on the first call, so repeated
        // calls grow it.
        if (this.dataList == null) {
            this.dataList = new ArrayList();
        }
        this.dataList.addAll(dataList);
    }

    public void updateDataList(List dataList, int serviceType) {
        super.updateData(dataList);
        mServiceType = serviceType;
        // Keeps the caller's list by reference instead of copying it, so later changes to that
        // list are read by binding and clicks.
        this.dataList = dataList;
    }
}
