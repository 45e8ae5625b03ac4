/*
 * Tests the add-balance screen opened for card payment. With cards on file, it shows the first
 * card, confirms a $5.00 charge on it and shows the backend's refusal, and the balance stays
 * unchanged. With no card, tapping confirm only shows a toast. Passing true to callingIntent gives
 * the card path, as the CARD method asserted in both tests shows.
 */
package com.pelvenor.sp.ui.workbalance.addbalance;

import android.app.Dialog;
import android.widget.TextView;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.workbalance.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddBalanceActivityTest extends AppTest {

    /** By card: the confirmation names the first card and the backend refuses the unpaid card charge. */
    @Test
    public void cardRechargeIsConfirmedAndRefused() throws Exception {
        Driver driver = new Driver(backend);
        backend.giveCard(driver.email, "4111111111111111");
        backend.giveCard(driver.email, "5555555555554444");
        driver.logIn();
        AddBalanceActivity add = Robolectric.buildActivity(AddBalanceActivity.class,
                AddBalanceActivity.callingIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        TextView card = add.findViewById(R.id.tvNumberCard);
        // The first card given, ending 1111, is the one shown, and by then the stored payment
        // method reads CARD for a driver who had none.
        idleUntil(() -> card.getText().toString().equals("**** 1111"));
        assertEquals("CARD", CommonData.getUserData().getDriver().getPaymentMethod());

        add.findViewById(R.id.tvConfirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // No amount is picked, so the $5.00 in the dialog is the amount this screen preselects.
        assertEquals("$5.00", ((TextView) confirm.findViewById(R.id.tvValue)).getText().toString());
        assertEquals("**** 1111", ((TextView) confirm.findViewById(R.id.tvCardNumber)).getText().toString());
        confirm.findViewById(R.id.btnConfirm).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        assertEquals("The card payment was not completed",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        // The refused charge leaves the work balance at 0.0, read back through a fresh log-in.
        assertEquals(0.0, driver.logIn().getDriver().getWorkBalance(), 0);
    }

    /** By card without a card there is nothing to charge: confirm only warns. */
    @Test
    public void cardRechargeWithoutCardWarns() throws Exception {
        new Driver(backend).logIn();
        AddBalanceActivity add = Robolectric.buildActivity(AddBalanceActivity.class,
                AddBalanceActivity.callingIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        // Waiting for CARD makes sure the screen's start-up requests have finished before confirm
        // is tapped.
        idleUntil(() -> "CARD".equals(CommonData.getUserData().getDriver().getPaymentMethod()));
        add.findViewById(R.id.tvConfirm).performClick();
        assertEquals(add.getString(R.string.text_no_payment_method), ShadowToast.getTextOfLatestToast());
    }
}
