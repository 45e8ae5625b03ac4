/*
 * Lists the products of the active booking in a vertical RecyclerView, using the user data cached
 * in CommonData when the screen opens. onCreate reads that data and binds the list and the close
 * icon, then builds the list with ProductAdapter; the close icon only finishes the screen.
 */
package com.pelvenor.sp.ui.homescreen.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.base.BaseView;
import com.pelvenor.sp.ui.homescreen.product.adapter.ProductAdapter;

public class ProductActivity extends BaseActivity implements BaseView, View.OnClickListener {


    private RecyclerView rvProducts;
    private LinearLayoutManager mLayoutManager;
    private LoginResponse userdata;
    private ImageView ivClose;

    /**
     * Carries no extras, because the screen reads its products from CommonData and not from the
     * intent.
     */
    public static Intent callingIntent(Context context) {
        return new Intent(context, ProductActivity.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        // Read before setRecyclerView, which takes the product list from this snapshot.
        userdata = CommonData.getUserData();

        init();
        setListener();
        setRecyclerView();
    }

    private void init() {
        rvProducts = findViewById(R.id.rvProducts);
        ivClose = findViewById(R.id.ivClose);
    }

    private void setListener() {
        ivClose.setOnClickListener(this);
    }

    private void setRecyclerView(){
        // A fixed size tells RecyclerView that item changes do not resize the list view itself, so
        // it can skip re-measuring it.
        rvProducts.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(ProductActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        rvProducts.setLayoutManager(mLayoutManager);
        // Without an active booking in the cached user data, as after it finished, there is no
        // product list. A null product list shows as empty because the adapter counts it as zero.
        ProductAdapter adapter = new ProductAdapter(userdata.getActiveBooking() == null ? null : userdata.getActiveBooking().getProductList(), ProductActivity.this);
        rvProducts.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only ivClose is handled; finishing returns to the screen that started this one.
        switch (v.getId()){
            case R.id.ivClose:
                finish();
                break;
        }
    }
}
