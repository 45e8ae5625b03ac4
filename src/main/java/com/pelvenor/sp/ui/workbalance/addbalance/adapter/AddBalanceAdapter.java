package com.pelvenor.sp.ui.workbalance.addbalance.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets callers read a numeric value from any subclass without knowing its concrete type.
 */
public abstract class AddBalanceAdapter extends RecyclerView.Adapter {

    public abstract double getValue();
}
