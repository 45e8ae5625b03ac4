/*
 * Shows a confirmation row inside an alert dialog's list: view type 0 gets a fixed title, a fixed
 * question and two buttons, while every other view type is created and bound by
 * BaseRecyclerAdapter. A tap on either button dismisses the dialog passed to the constructor, then
 * reports the row position and the button's label to the Builder, so the Builder tells from the
 * label which answer was chosen.
 */
package com.pelvenor.sp.ui.baserecycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.base.BaseRecyclerAdapter;
import com.pelvenor.sp.ui.baserecycler.ActionItemListener;
import com.pelvenor.sp.ui.dialog.CustomAlertDialog.Builder;

import java.util.List;

public class NewRequestRecyclerAdapter extends BaseRecyclerAdapter {

    private AlertDialog mAlertDialog;
    private Builder mBuilder;
    private List dataList;


    /**
     * The dialog and Builder are kept for the button handlers; the listener goes to the base
     * adapter.
     */
    public NewRequestRecyclerAdapter(Builder builder, AlertDialog dialog, ActionItemListener actionItemListener) {
        super(actionItemListener);
        this.mAlertDialog = dialog;
        this.mBuilder = builder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_request, parent, false);
            return new MyViewHolder(rowView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type comes from the base adapter's getViewType for the holder's current position, so
        // it matches the type used when the holder was created.
        int itemType = getViewType(holder.getAdapterPosition());

        if (itemType == 0) {

            MyViewHolder viewHolder = (MyViewHolder) holder;
            Context context = viewHolder.tvMessage.getContext();
            // Both texts come from string resources and not from the data list, so every type-0
            // row reads the same.
            viewHolder.tvTitle.setText(context.getString(R.string.title_new_service));
            viewHolder.tvMessage.setText(context.getString(R.string.are_you_sure_request));

        } else {
            super.onBindViewHolder(holder, position);
        }
    }


    public void updateDataList(List data) {

        super.updateData(data);
        this.dataList = data;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvTitle, tvMessage;
        private Button btnNegative, btnPositive;

        MyViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            btnNegative = itemView.findViewById(R.id.btnNegative);
            btnPositive = itemView.findViewById(R.id.btnPositive);
            btnPositive.setOnClickListener(this);
            btnNegative.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnPositive:
                    // Dismissed first, so the dialog is closed before the Builder reacts to the
                    // choice.
                    mAlertDialog.dismiss();
                    mBuilder.onButtonClick(getAdapterPosition(), btnPositive.getText().toString());
                    break;
                case R.id.btnNegative:
                    mAlertDialog.dismiss();
                    mBuilder.onButtonClick(getAdapterPosition(), btnNegative.getText().toString());
                    break;
            }
        }
    }


}
