/*
 * Shows the driver's stored work balance in a colour that depends on its size, and offers two rows
 * that open AddBalanceActivity. The balance is read from CommonData on each onResume, and each row
 * passes a different flag to callingIntent.
 */
package com.pelvenor.sp.ui.workbalance;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.workbalance.addbalance.AddBalanceActivity;
import com.pelvenor.sp.util.DecimalUtil;

public class WorkBalanceAvtivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout addWithEarnings, addWithCard;
    private TextView tvSaldo;
    private LoginResponse userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_balance);
        setToolbar(getString(R.string.txt_work_balance));
        init();
        setListeners();
    }
    @Override
    protected void onResume() {
        // Reloading here, and not only in onCreate, picks up a balance changed by a screen opened
        // from this one once the user comes back.
        super.onResume();
        setData();
    }
    private void setListeners() {
        addWithEarnings.setOnClickListener(this);
        addWithCard.setOnClickListener(this);
    }

    private void init() {
        this.addWithEarnings = findViewById(R.id.addWithEarnings);
        this.addWithCard=findViewById(R.id.addWithCard);
        this.tvSaldo=findViewById(R.id.tvsaldo);
    }

    private void setData() {
        userData= CommonData.getUserData();
        // A balance below 1 is red, from 1 to 2 inclusive is yellow, and above 2 is green: 0.5 is
        // red, 2.0 is yellow, 2.01 is green, and negative balances are red.
        if(userData.getDriver().getWorkBalance()<1){
            tvSaldo.setTextColor(getResources().getColor(R.color.red));
            tvSaldo.setText(" $ "+ DecimalUtil.twoDecimal(userData.getDriver().getWorkBalance()));
        }else if(userData.getDriver().getWorkBalance()>=1 && userData.getDriver().getWorkBalance()<=2){
            tvSaldo.setTextColor(getResources().getColor(R.color.status_yellow));
            tvSaldo.setText(" $ "+DecimalUtil.twoDecimal(userData.getDriver().getWorkBalance()));
        }else {
            tvSaldo.setTextColor(getResources().getColor(R.color.green));
            tvSaldo.setText(" $ "+DecimalUtil.twoDecimal(userData.getDriver().getWorkBalance()));
        }
    }

    @Override
    public void onClick(View v) {
        // Views with no matching case are ignored.
        switch (v.getId()) {
            case R.id.addWithEarnings:
                startActivity(AddBalanceActivity.callingIntent(this,false));
                break;
            case R.id.addWithCard:
                startActivity(AddBalanceActivity.callingIntent(this,true));
                break;
        }

    }
}
