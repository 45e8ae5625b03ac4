/*
 * Holds one retry callback that the adapters pass to BaseRecyclerAdapter's constructor.
 */
package com.pelvenor.sp.ui.baserecycler;

public interface ActionItemListener {
    void onRetry();
}
