package com.pelvenor.sp.ui.base;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.ui.baserecycler.ActionItemListener;
import com.pelvenor.sp.ui.baserecycler.model.DataClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters. Data rows are view type 0 and are created and bound by the subclass.
 * Until the first data arrives the list holds one loader row (view type 1), so an item count of 1
 * means nothing is loaded yet; tapping the loader row calls ActionItemListener.onRetry. Positions of
 * data rows match the positions of the list handed to addData/updateData.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADER = 1;

    private final ActionItemListener actionItemListener;
    private final List<DataClass> data = new ArrayList<>();

    public BaseRecyclerAdapter(ActionItemListener actionItemListener) {
        this.actionItemListener = actionItemListener;
        data.add(new DataClass(null, TYPE_LOADER));
    }

    public int getViewType(int position) {
        return data.get(position).getItemType();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Appends rows after the ones already loaded; the loader row, if still there, goes away.
     */
    public void addData(List list) {
        removeLoader();
        for (Object item : list) {
            data.add(new DataClass(item, TYPE_ITEM));
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces every row, the loader row included, with the given list.
     */
    public void updateData(List list) {
        data.clear();
        addData(list);
    }

    private void removeLoader() {
        if (!data.isEmpty() && data.get(data.size() - 1).getItemType() == TYPE_LOADER) {
            data.remove(data.size() - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return new RecyclerView.ViewHolder(frame) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionItemListener.onRetry();
            }
        });
    }
}
