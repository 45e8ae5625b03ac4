/*
 * Binds a booking's products into rows of item_view_product, one row per list entry. The list is
 * stored untyped and each entry is cast to Product when bound, so it must hold only Product
 * objects. A null list gives zero rows.
 */
package com.pelvenor.sp.ui.homescreen.product.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.Product;
import com.pelvenor.sp.ui.homescreen.product.ProductActivity;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {

    private List productList;

    public ProductAdapter(List productList, ProductActivity productActivity) {
        this.productList = productList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Row root kept so that binding can look up the name and quantity views inside it.
         */
        private View mView;

        public MyViewHolder(View view) {
            super(view);
            this.mView = view;
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_product, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Writes the name and extra details joined by " - ", and the quantity after an x, so quantity
     * 3 shows as x3. Both views are looked up again on every bind.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ((TextView) holder.mView.findViewById(R.id.tvProductName)).setText(((Product) productList.get(position)).getName()+" - "+((Product) productList.get(position)).getExtradetails());
        ((TextView) holder.mView.findViewById(R.id.tvQuantity)).setText("x"+((Product) productList.get(position)).getQuantity());
    }


    @Override
    public int getItemCount() {
        if (productList != null){
            return productList.size();
        }else{
            return 0;
        }
    }

}
