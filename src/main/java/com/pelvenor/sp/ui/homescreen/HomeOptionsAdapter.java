/*
 * Displays the home option tiles as a title plus an icon and relays their clicks. The fragment
 * supplies the labels in a fixed order. Binding chooses icons by position using that same order,
 * the stored user data and the notification setting. Each item view sends its click to the
 * adapter, which passes it to the listener the fragment set, and the fragment then works out the
 * position.
 */
package com.pelvenor.sp.ui.homescreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.util.CommonUtil;

import java.util.ArrayList;

public class HomeOptionsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private ArrayList options;
    /**
     * Taken from the parent in onCreateViewHolder, which the RecyclerView calls before binding a
     * new holder, so bind can load drawables.
     */
    private Context context;
    private View.OnClickListener listener;

    public HomeOptionsAdapter(ArrayList options) {
        this.options = options;
    }

    @Override
    public ViewHolderHomeOptions onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_options, parent, false);
        // The adapter itself receives every tile click, so a listener set later still reaches
        // views that already exist.
        view.setOnClickListener(this);
        return new ViewHolderHomeOptions(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Casts to the specific holder type; holders here come only from onCreateViewHolder.
        onBindViewHolder((ViewHolderHomeOptions) holder, position);
    }

    public void onBindViewHolder(ViewHolderHomeOptions holder, int position) {
        // Read on each bind, so the duty icon follows the latest stored state whenever the list
        // rebinds.
        LoginResponse loginResponse = CommonData.getUserData();
        holder.tvTitle.setText((CharSequence) options.get(position));
        // Duty is the last option, after notifications.
        switch (position == options.size() - 1 ? 3 : position) {
            case 0:
                // Services tile: location icon on the normal option background.
                holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.location));
                holder.ivIcon.setBackground(context.getResources().getDrawable(R.drawable.bg_iv_options_home));
                break;

            case 1:
            case 2:
                // Mirrors the fragment's order: position 1 shows notification status when earnings
                // are hidden, and the money bag otherwise; position 2 then shows notification status.
                if (position == 2 || !CommonUtil.hasToShowEarnings(loginResponse)) {
                    // Active and inactive notification states use separate background and
                    // status-dot drawables.
                    if (CommonUtil.isNotificationsActive(context)) {
                        holder.ivIcon.setBackground(context.getResources().getDrawable(R.drawable.bg_iv_active_option));
                        holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_active_status));
                    } else {
                        holder.ivIcon.setBackground(context.getResources().getDrawable(R.drawable.bg_iv_deactive_option));
                        holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_deactive_status));
                    }
                }
                else{
                    holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.moneybag));
                    holder.ivIcon.setBackground(context.getResources().getDrawable(R.drawable.bg_iv_options_home));
                }

                break;
            case 3:
                // The duty tile uses the same active and inactive drawables as notifications,
                // chosen by the stored duty flag.
                if (loginResponse.isOnDutyFlag()) {
                    holder.ivIcon.setBackground(context.getResources().getDrawable(R.drawable.bg_iv_active_option));
                    holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_active_status));
                } else {
                    holder.ivIcon.setBackground(context.getResources().getDrawable(R.drawable.bg_iv_deactive_option));
                    holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_deactive_status));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count equals the number of labels, which is three or four as the fragment builds
        // them.
        return options.size();
    }

    public class ViewHolderHomeOptions extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView ivIcon;

        public ViewHolderHomeOptions(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivIcon = itemView.findViewById(R.id.ivIcon);
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnclickListener(View.OnClickListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (listener!=null)
            listener.onClick(v);
    }
}
