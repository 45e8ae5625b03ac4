/*
 * Checks that the weekly earnings screen totals the chosen week and redraws when another week is
 * picked. One delivery is booked with the backend clock set a week back and one is booked now. The
 * screen gets a createdAt one year before the driver's updatedAt. The total, today's bar and the
 * amount to receive are compared; a tap at the picker's left edge then loads the previous week. A
 * start two years back must still open on the current week.
 */
package com.pelvenor.sp.ui.earnings;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.pelvenor.sp.AppTest;
import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.workbalance.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;

import backend.Backend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EarningsActivity2Test extends AppTest {

    /** A delivery a week ago (fee 30) and one today (fee 45): this week shows 45, the week before 30, on today's weekday. */
    @Test
    public void showsEarningsOfTheChosenWeek() throws Exception {
        Driver driver = new Driver(backend);
        try {
            // The clock is shifted seven days back only for this booking. The finally block
            // restores the system clock even if the booking fails, so the next booking and later
            // tests are dated now.
            Backend.clock = Clock.offset(Clock.systemUTC(), Duration.ofDays(-7));
            driver.booking("30", 5);
        } finally {
            Backend.clock = Clock.systemUTC();
        }
        driver.booking("45", 5);
        // updatedAt starts with a four-digit year. The intent below swaps only that year for one a
        // year earlier.
        String updatedAt = driver.logIn().getUpdatedAt();
        // HomeActivity's tvEarnings: the driver's start is taken as one year before updatedAt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EarningsActivity2.class)
                .putExtra("createdAt", (Integer.parseInt(updatedAt.substring(0, 4)) - 1) + updatedAt.substring(4));
        EarningsActivity2 screen = Robolectric.buildActivity(EarningsActivity2.class, intent).setup().get();
        TextView total = screen.findViewById(R.id.earningsValue);
        BarChart chart = screen.findViewById(R.id.chart1);
        // This is an index into the week's bars, Monday first. Monday gives 1 - 1 = 0 and Sunday
        // gives 7 - 1 = 6.
        int weekday = LocalDate.now().getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue();
        idleUntil(() -> total.getText().length() > 0);
        assertEquals("45.00", total.getText().toString());
        assertEquals(45f, chart.getData().getDataSet().getEntries().get(weekday).getVal(), 0);
        // 75.00 is the sum of both fees, 30 + 45, over both weeks.
        assertEquals("75.00", ((TextView) screen.findViewById(R.id.payToReceive)).getText().toString());

        HorizontalPicker picker = screen.findViewById(R.id.picker);
        // On the part of the week before that shows at the left edge.
        float x = picker.getWidth() / 12f, y = picker.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap rather than a drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The total changes only after the chosen week has been fetched, so the wait keys on the
        // new value.
        idleUntil(() -> total.getText().toString().equals("30.00"));
        assertEquals("30.00", total.getText().toString());
        assertEquals(30f, chart.getData().getDataSet().getEntries().get(weekday).getVal(), 0);

        // Two years back the first load is still this week.
        intent.putExtra("createdAt", (Integer.parseInt(updatedAt.substring(0, 4)) - 2) + updatedAt.substring(4));
        // A fresh activity reads the changed extra; only its first total is checked.
        TextView older = Robolectric.buildActivity(EarningsActivity2.class, intent).setup().get().findViewById(R.id.earningsValue);
        idleUntil(() -> older.getText().length() > 0);
        assertEquals("45.00", older.getText().toString());
    }
}
