/*
 * Shows a list of amounts as single-choice rows and remembers which row is checked, so the screen
 * can read the chosen amount through getValue. A tap on any row stores that row's adapter position
 * as the selection and rebinds the whole list.
 */
package com.pelvenor.sp.ui.workbalance.addbalance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.util.DecimalUtil;

import java.util.List;

/**
 * The recharge amounts, one checkable row each; getValue is the one chosen (the first until a row is tapped).
 */
public class AddBalanceAdapter extends RecyclerView.Adapter<AddBalanceAdapter.ViewHolder> {

    private final List<Double> values;
    /**
     * Starts at 0 by field default. With an empty list, getValue throws from List.get.
     */
    private int selected;

    public AddBalanceAdapter(List<Double> values) {
        this.values = values;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform single-choice row layout has a CheckedTextView as its root, and the
        // ViewHolder's cast depends on that.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The amount is formatted by DecimalUtil.twoDecimal and prefixed with a dollar sign. A row
        // is checked only when its position equals selected.
        holder.tvValue.setText("$" + DecimalUtil.twoDecimal(values.get(position)));
        holder.tvValue.setChecked(position == selected);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public double getValue() {
        return values.get(selected);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckedTextView tvValue;

        ViewHolder(View itemView) {
            super(itemView);
            tvValue = (CheckedTextView) itemView;
            itemView.setOnClickListener(v -> {
                selected = getAdapterPosition();
                // Every row is rebound so the previously checked row is cleared. Rebinding only
                // the tapped row would leave two rows checked.
                notifyDataSetChanged();
            });
        }
    }
}
