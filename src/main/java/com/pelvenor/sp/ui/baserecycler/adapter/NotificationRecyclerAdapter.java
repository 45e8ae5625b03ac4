/*
 * Lists notifications: view type 0 rows show a notification's message and age, bold with a visible
 * marker while unread and plain with the marker hidden once read, while other view types go to
 * BaseRecyclerAdapter. The adapter keeps its own list next to the base adapter's data and reads
 * rows from it by adapter position, so addDataList and updateDataList change both together to keep
 * them in step. Tapping a row passes its Notification to the NotificationFragment.
 */
package com.pelvenor.sp.ui.baserecycler.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.notifications.Notification;
import com.pelvenor.sp.ui.base.BaseRecyclerAdapter;
import com.pelvenor.sp.ui.baserecycler.ActionItemListener;
import com.pelvenor.sp.ui.notifications.NotificationFragment;
import com.pelvenor.sp.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationRecyclerAdapter extends BaseRecyclerAdapter {

    /**
     * Parallel copy of the rows given to the base adapter; indexed by adapter position in binding
     * and in clicks.
     */
    private List dataList;
    private NotificationFragment notificationFragment;


    public NotificationRecyclerAdapter(ActionItemListener actionItemListener, NotificationFragment fragment) {
        super(actionItemListener);
        this.notificationFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifications, parent, false);
            return new MyViewHolder(rowView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int itemType = getViewType(holder.getAdapterPosition());

        if (itemType == 0) {

            MyViewHolder myViewHolder = (MyViewHolder) holder;
            Notification notification = (Notification) dataList.get(holder.getAdapterPosition());

            if(notification.isIsRead()) {

                // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows
                // line up.
                myViewHolder.imgNotification.setVisibility(View.INVISIBLE);
                myViewHolder.tvDateTime.setTypeface(null,Typeface.NORMAL);
                myViewHolder.tvContent.setTypeface(null,Typeface.NORMAL);
            }else{

                myViewHolder.imgNotification.setVisibility(View.VISIBLE);
                myViewHolder.tvDateTime.setTypeface(null,Typeface.BOLD);
                myViewHolder.tvContent.setTypeface(null,Typeface.BOLD);
            }

            // Always set, even to empty, because a recycled holder still shows the text of its
            // previous row.
            if (notification.getMessage() != null)
                myViewHolder.tvContent.setText(notification.getMessage());
            else
                myViewHolder.tvContent.setText("");


            // DateTimeUtil.calcDuration builds the shown time text from the creation time and the
            // view's context.
            String time = DateTimeUtil.calcDuration(notification.getCreatedAt(),
                    myViewHolder.tvDateTime.getContext());

            myViewHolder.tvDateTime.setText(time);


        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    public void addDataList(List data) {

        super.addData(data);

        // Created on first use, for when addDataList runs before any updateDataList.
        if (dataList == null)
            dataList = new ArrayList();

        dataList.addAll(data);
    }

    public void updateDataList(List data) {

        // A fresh list replaces the old rows, so later changes to the caller's list do not reach
        // dataList.
        dataList = new ArrayList();
        dataList.addAll(data);

        super.updateData(data);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvContent,tvDateTime;
        private ImageView imgNotification;
        private LinearLayout llBackground;

        MyViewHolder(View itemView) {
            super(itemView);

            tvContent = itemView.findViewById(R.id.tvContent);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            imgNotification = itemView.findViewById(R.id.imgNotification);
            llBackground = itemView.findViewById(R.id.llBackground);

            // Only the row background listens, so a tap anywhere on it opens the notification.
            llBackground.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.llBackground:
                    // Looks the notification up by the row's current position, so it follows
                    // inserts and removals. A row without one (mid-update) ignores the tap.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        notificationFragment.goToNotificationContent((Notification)dataList.get(getAdapterPosition()));
                    break;
            }
        }
    }






}
