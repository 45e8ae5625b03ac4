/*
 * Binds each order update of a booking to a row showing its UTC timestamp in local time, a
 * coloured status label, the order amount and a running balance. The list is raw and every element
 * is cast to OrderUpdate, so it must hold only those objects. The activity passed in is used only
 * for its resources when colouring the status label.
 */
package com.pelvenor.sp.ui.calculatefare.farestatus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.OrderUpdate;
import com.pelvenor.sp.ui.calculatefare.farestatus.FareStatusActivity;
import com.pelvenor.sp.util.DateTimeUtil;
import com.pelvenor.sp.util.DecimalUtil;

import java.util.List;

public class FareStatusAdapter extends RecyclerView.Adapter {

    private List ordersList;
    private FareStatusActivity fareStatusActivity;
    /**
     * A scratch value that is reset and recomputed on every bind, so it never carries state from
     * one row to the next.
     */
    private double balance = 0;

    public FareStatusAdapter(List ordersList,final FareStatusActivity fareStatusActivity){
        this.ordersList = ordersList;
        this.fareStatusActivity = fareStatusActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_status, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder. The call then
        // goes to the typed overload below.
        onBindViewHolder((MyViewHolder) holder, position);
    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ((TextView) holder.mView.findViewById(R.id.tvTimeStamp))
                .setText(DateTimeUtil.getLocalTimeFromUTC(
                        ((OrderUpdate)ordersList.get(position)).getTimeStamp()));
        // running balance of accepted orders up to this row
        balance = 0;
        // The balance is rebuilt from the start of the list on each bind rather than carried over,
        // because RecyclerView binds and recycles rows in any order. It sums the accepted (status
        // 1) amounts up to and including this row. For amounts 1 $30, 0 $10, 1 $20 the rows show
        // 30, 30 and 50. Each bind takes time linear in its position.
        for (int j = 0; j <= position; j++) {
            OrderUpdate orderUpdate = (OrderUpdate) ordersList.get(j);
            if (orderUpdate.getStatus() == 1) {
                balance = balance + orderUpdate.getOrderAmount();
            }
        }
        // Status values other than 0, 1 and 2 set no label text, colour or background here.
        switch (((OrderUpdate)ordersList.get(position)).getStatus()){
            case 0:
                //pending order
                ((TextView) holder.mView.findViewById(R.id.tvStatus)).setText("Pendiente");
                ((TextView) holder.mView.findViewById(R.id.tvStatus))
                        .setTextColor(fareStatusActivity.getResources().getColor(R.color.pending_order_status));
                ((TextView) holder.mView.findViewById(R.id.tvStatus))
                        .setBackground(fareStatusActivity.getResources().getDrawable(R.drawable.border_order_pending));
                break;
            case 1:
                //accepted order
                ((TextView) holder.mView.findViewById(R.id.tvStatus)).setText("Aceptada");
                ((TextView) holder.mView.findViewById(R.id.tvStatus))
                        .setTextColor(fareStatusActivity.getResources().getColor(R.color.accepted_order_status));
                ((TextView) holder.mView.findViewById(R.id.tvStatus))
                        .setBackground(fareStatusActivity.getResources().getDrawable(R.drawable.border_order_accepted));
                break;
            case 2:
                //refused order
                ((TextView) holder.mView.findViewById(R.id.tvStatus)).setText("Rechazada");
                ((TextView) holder.mView.findViewById(R.id.tvStatus))
                        .setTextColor(fareStatusActivity.getResources().getColor(R.color.refused_order_status));
                ((TextView) holder.mView.findViewById(R.id.tvStatus))
                        .setBackground(fareStatusActivity.getResources().getDrawable(R.drawable.border_order_refused));
                break;
        }
        ((TextView) holder.mView.findViewById(R.id.tvValor)).setText("$"+ DecimalUtil.twoDecimal(((OrderUpdate)ordersList.get(position)).getOrderAmount()));
        ((TextView) holder.mView.findViewById(R.id.tvBalance)).setText("$"+DecimalUtil.twoDecimal(balance));
    }
    @Override
    public int getItemCount () {
        return ordersList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Root of the row layout. Each bind looks up its text views through it with findViewById.
         */
        private View mView;

        public MyViewHolder (View v) {
            super(v);
            mView = v;


        }

        @Override
        public void onClick(View v) {
        }
    }
}
