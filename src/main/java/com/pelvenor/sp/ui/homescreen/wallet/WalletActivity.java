/*
 * Shows the locally stored wallet balance as a dollar amount with two decimals.
 */
package com.pelvenor.sp.ui.homescreen.wallet;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.util.DecimalUtil;

public class WalletActivity extends AppCompatActivity {

    private TextView tvWallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        tvWallet = findViewById(R.id.tvWallet);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is set in onResume rather than onCreate. A value saved while this screen was
        // in the background, for example by the wallet calculator, therefore appears on return.
        tvWallet.setText("$" + DecimalUtil.twoDecimal(CommonData.getWallet()) + " usd");
    }
}
