/*
 * Shows a booking's images in a RecyclerView and opens a tapped image full screen. Binding loads
 * each item's original URL into the row with Glide and a cross-fade. A tap reads the Image at the
 * holder's current adapter position and, when both its original and thumbnail are set, opens a
 * zoomable dialog. The list and the BookingActivity, which serves as Glide's owner and the
 * dialog's context, come from the caller and are shared by every holder.
 */
package com.pelvenor.sp.ui.homescreen.booking.adapterImg;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.jsibbold.zoomage.ZoomageView;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.Image;
import com.pelvenor.sp.ui.homescreen.booking.BookingActivity;

import java.util.List;

public class BookingImageAdapter extends RecyclerView.Adapter {
    /**
     * Raw list of Image items, cast on each read; a null list is treated by getItemCount as empty.
     */
    private List imageList;
    private BookingActivity bookingActivity;

    public BookingImageAdapter(BookingActivity activity, List dataset) {
        imageList = dataset;
        this.bookingActivity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_image_pickup, parent, false);
        return new MyViewHolder(v);
    }

    // Raw adapter type: forward to the typed binding method
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((MyViewHolder) holder, position);
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The thumbnail only gates whether Glide is called; the URL handed to Glide is the
        // original.
        final Image image = (Image) imageList.get(position);
        if (image.getThumbnail() != null) {
            Glide.with(bookingActivity).load(image.getOriginal()).transition(DrawableTransitionOptions.withCrossFade()).into((ImageView) holder.mView.findViewById(R.id.ivImage));
        }
    }

    @Override
    public int getItemCount() {
        if (imageList != null) {
            return imageList.size();
        } else {
            return 0;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View mView;

        public MyViewHolder(View v) {
            super(v);
            mView = v;
            // The listener is attached once per holder, not on each bind, so onClick has to look
            // up its item from the position at tap time.
            mView.findViewById(R.id.ivImage).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivImage) {
                Image image = (Image) imageList.get(getAdapterPosition());
                // Both URLs must be non-null, otherwise the tap does nothing.
                if (image.getOriginal() != null && image.getThumbnail() != null)
                    showImageDialog(bookingActivity, image.getOriginal());
            }
        }

        private void showImageDialog(final Context context, String imagePath) {
            // Any exception while building or showing the dialog is caught and printed, so the tap
            // then shows nothing.
            try {
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.chat_image_dialog);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // A dim amount of 1.0 together with FLAG_DIM_BEHIND fully darkens the screen
                // behind the dialog.
                lp.dimAmount = 1.0f;
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // Back closes the dialog but a touch outside it does not, so the back key and the
                // cross text view are the ways out.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                ZoomageView ivImage = dialog.findViewById(R.id.ivImage);

                Glide.with(context)
                        .load(imagePath)
                        .into(ivImage);


                TextView tvCross = dialog.findViewById(R.id.tvCross);
                tvCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
