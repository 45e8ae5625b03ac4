/*
 * Shows a list of payment cards as tappable rows, each labelled with the card's description. A tap
 * on a row or on its check icon stores that row's position as the selected one and tells the
 * PaymentMethodActivity. The check icon shows only on the row whose position equals the stored
 * selection, and only while the selected-card flag is on. Rows are bound from the list given to
 * addItems; until then the list is null and the adapter reports no rows.
 */
package com.pelvenor.sp.ui.workbalance.PaymentMethod.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.baserecycler.ActionItemListener;
import com.pelvenor.sp.ui.workbalance.PaymentMethod.PaymentMethodActivity;
import com.pelvenor.sp.ui.workbalance.model.listcarddata.PaymentInfo;

import java.util.ArrayList;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.ViewHolder> {
    private ActionItemListener actionItemListener;
    /**
     * Holds PaymentInfo.PaymentModel items, cast back on bind. It is null until addItems runs.
     */
    private ArrayList datalist;
    private PaymentMethodActivity paymentMethodActivity;
    private LoginResponse userData;
    /**
     * Adapter position of the last tapped row. It starts at 0, so with the flag on, the first row
     * shows the check icon before any tap.
     */
    private int selected = 0;
    private boolean isSelectedCard = false;

    public PaymentsAdapter(ActionItemListener actionItemListener, PaymentMethodActivity paymentMethodActivity, LoginResponse userData) {
        this.actionItemListener = actionItemListener;
        this.paymentMethodActivity = paymentMethodActivity;
        this.userData = userData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_select_card_button, parent, false);
        return new ViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A row whose adapter position is past the end of the list hides its whole card view
        // instead of binding data.
        if (holder.getAdapterPosition() < datalist.size()) {
            PaymentInfo.PaymentModel dataModel = (PaymentInfo.PaymentModel) datalist.get(holder.getAdapterPosition());
            holder.tvCardNumber.setText(dataModel.getDescription());
        } else {
            holder.llViewCard.setVisibility(View.GONE);
        }

        // Example: with selected = 2 and the flag on, only row 2 shows the icon. INVISIBLE keeps
        // the icon's space in the other rows so they line up.
        if (position == selected && isSelectedCard) {
            holder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelected.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only sets the flag; rows show the change the next time they are bound.
     */
    public void setSelectedCard(boolean selectedCard) {
        isSelectedCard = selectedCard;
    }

    public void addItems(PaymentInfo paymentInfo) {
        // Copies the cards into a new list that replaces the old one, then rebinds every row.
        datalist = new ArrayList<>(paymentInfo.getCards());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (datalist == null) {
            return 0;
        }
        return datalist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivCardType2;
        private TextView tvCardNumber;
        private ImageView ivSelected;
        private ImageView ivDelete;
        private LinearLayout llViewCard;


        public ViewHolder(View itemView) {
            super(itemView);
            ivCardType2 = itemView.findViewById(R.id.ivCardType2);
            tvCardNumber = itemView.findViewById(R.id.tvCardNumber);
            ivSelected = itemView.findViewById(R.id.ivSelected);
            ivSelected.setOnClickListener(this);
            ivDelete = itemView.findViewById(R.id.ivDelete);
            ivDelete.setOnClickListener(this);
            llViewCard = itemView.findViewById(R.id.llViewCard);
            llViewCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivSelected:
                case R.id.llViewCard:
                    // Reads the position at tap time, so the stored index matches the row as
                    // currently laid out.
                    selected = getAdapterPosition();
                    paymentMethodActivity.onCardSelected();
                    break;
                case R.id.ivDelete:
                    // The backend has no call that deletes a card.
                    break;
            }
        }
    }
}
