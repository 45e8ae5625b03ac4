/*
 * Follows a driver whose completed delivery left a negative work balance. The balance screen shows
 * that balance in red, and recharging from earnings goes through AddBalanceActivity and its
 * confirm dialog. After a pause and resume, the balance screen shows the new positive amount in
 * green.
 */
package com.pelvenor.sp.ui.workbalance;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.workbalance.addbalance.AddBalanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkBalanceAvtivityTest extends AppTest {

    /** A delivery of fee 45 costs 4.50 in commission; the map's recharge notification opens the screen. */
    @Test
    public void negativeBalanceIsRechargedFromEarnings() throws Exception {
        Driver driver = new Driver(backend);
        // A fee of 45 completed at status 5 costs a 10 percent commission of 4.50 from the work
        // balance, which starts at 0, so the balance reads -4.50.
        driver.booking("45", 5);
        driver.logIn();
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), WorkBalanceAvtivity.class);
        ActivityController<WorkBalanceAvtivity> balance = Robolectric.buildActivity(WorkBalanceAvtivity.class, fromNotification).setup();
        TextView saldo = balance.get().findViewById(R.id.tvsaldo);
        assertEquals(" $ -4.50", saldo.getText().toString());
        assertEquals(balance.get().getColor(R.color.red), saldo.getCurrentTextColor());

        balance.get().findViewById(R.id.addWithEarnings).performClick();
        AddBalanceActivity add = Robolectric.buildActivity(AddBalanceActivity.class, shadowOf(balance.get()).getNextStartedActivity()).setup().get();
        idleUntil(() -> "EARNINGS".equals(CommonData.getUserData().getDriver().getPaymentMethod()));
        RecyclerView amounts = add.findViewById(R.id.rvselecbalance);
        // The amount in row 1 is 10: the balance moves from -4.50 to 5.50, and the earnings then
        // read 35.00.
        amounts.findViewHolderForAdapterPosition(1).itemView.performClick();
        add.findViewById(R.id.tvConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        idleUntil(() -> ((TextView) add.findViewById(R.id.tvEarnings)).getText().toString().endsWith("usd"));
        assertEquals("$35.00 usd", ((TextView) add.findViewById(R.id.tvEarnings)).getText().toString());

        add.finish();
        // The balance screen is checked again only after this pause and resume, which plays the
        // return from AddBalanceActivity.
        balance.pause().resume();
        assertEquals(" $ 5.50", saldo.getText().toString());
        assertEquals(balance.get().getColor(R.color.green), saldo.getCurrentTextColor());
    }
}
