package com.pelvenor.sp.ui.calculatefare;

import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.calculatefare.farestatus.FareStatusActivity;
import com.pelvenor.sp.ui.workbalance.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalculateFareActivityTest extends AppTest {

    /** From the map at the pickup: an empty amount is refused, 12.50 is requested, and fare status lists it as pending. */
    @Test
    public void requestsAmountAndShowsItPending() throws Exception {
        Driver driver = new Driver(backend);
        String booking = driver.booking("45", 2);
        driver.logIn();
        Location here = new Location("gps");
        here.setLatitude(19.43);
        here.setLongitude(-99.13);
        CommonData.saveLocation(here); // as the map does with each location
        // MapFragment.navigateToCalculator
        Intent fromMap = new Intent(RuntimeEnvironment.getApplication(), CalculateFareActivity.class).putExtra("booking_id", booking);
        CalculateFareActivity fare = Robolectric.buildActivity(CalculateFareActivity.class, fromMap).setup().get();
        fare.findViewById(R.id.btnSendPrincipal).performClick();
        assertEquals(fare.getString(R.string.error_invalid_amount),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());

        EditText amount = fare.findViewById(R.id.tvFare);
        amount.setText("1250");
        assertEquals("$ 12.50", amount.getText().toString());
        fare.findViewById(R.id.btnSendPrincipal).performClick();
        ShadowActivity shadow = shadowOf(fare);
        idleUntil(fare::isFinishing);
        assertEquals(2, shadow.getResultCode());
        assertEquals("12.50", shadow.getResultIntent().getStringExtra("message"));
        assertEquals(12.5, backend.booking(booking).get("requestedAmount").getAsDouble(), 0);

        driver.logIn(); // the map's accessTokenLogin before it opens the calculator again
        CalculateFareActivity again = Robolectric.buildActivity(CalculateFareActivity.class, fromMap).setup().get();
        again.findViewById(R.id.btnStatus).performClick();
        Intent status = shadowOf(again).getNextStartedActivity();
        assertEquals(FareStatusActivity.class.getName(), status.getComponent().getClassName());
        FareStatusActivity list = Robolectric.buildActivity(FareStatusActivity.class, status).setup().get();
        assertEquals("$12.50", ((TextView) list.findViewById(R.id.tvPendingOrders)).getText().toString());
        assertEquals("$0.00", ((TextView) list.findViewById(R.id.tvAcceptedOrders)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.rvStatusFare);
        idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("Pendiente", ((TextView) rows.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString());
    }
}
