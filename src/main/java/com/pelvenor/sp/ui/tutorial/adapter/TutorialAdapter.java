/*
 * Supplies a fixed three-page tutorial to a RecyclerView: each page inflates item_view_tutorial
 * and shows one of three mipmap images, picked by the holder's adapter position.
 */
package com.pelvenor.sp.ui.tutorial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;

public class TutorialAdapter extends RecyclerView.Adapter<TutorialAdapter.ViewHolder> {

    private Context context;

    public TutorialAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // passed only to apply its layout params.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_view_tutorial,
                        viewGroup,
                        false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int boundPosition) {

        // Uses the holder's adapter position rather than boundPosition. NO_POSITION (-1) and any
        // index past 1 fall to the third image.
        int position = viewHolder.getAdapterPosition();

            switch (position) {
                case 0:
                    viewHolder.ivTutorial.setImageResource(R.mipmap.ic_tutorial_1);
                    break;
                case 1:
                    viewHolder.ivTutorial.setImageResource(R.mipmap.ic_tutorial_2);
                    break;

                default:
                    viewHolder.ivTutorial.setImageResource(R.mipmap.ic_tutorial_3);
                    break;
            }
    }

    @Override
    public int getItemCount() {
        // Fixed at three, matching the two explicit cases plus the default in onBindViewHolder.
        return 3;
    }



    class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView ivTutorial;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The image view is looked up once per holder and reused on every bind.
            ivTutorial = itemView.findViewById(R.id.ivTutorial);
        }
    }
}
