/*
 * Screen that lists week periods in a horizontal picker, from the week of the "createdAt" intent
 * extra up to the current week. Choosing a week sends its range to the presenter. The presenter
 * answers through setDataToChart, which draws seven daily bars and fills the total labels. The
 * stored fromDate and toDate link each request to its response. onCreate must run init before
 * initChart, because initChart reads createDate, listData and the picker.
 */
package com.pelvenor.sp.ui.earnings;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.earnings.Data;
import com.pelvenor.sp.data.network.RestClient;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.util.DateUtils;
import com.pelvenor.sp.util.DecimalUtil;
import com.pelvenor.sp.util.Log;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class EarningsActivity2 extends BaseActivity implements EarningsView, HorizontalPicker.OnItemSelected,
        HorizontalPicker.OnItemClicked{

    private BarChart mChart;
    private SeekBar mSeekBarX, mSeekBarY;
    private TextView tvX, tvY, tvInfoPay, earnings, earningsCard, earningsCash, payToReceive;
    private EarningsPresenter earningPresenter;
    private Date initialDate, finalDate;
    private String fromDate, toDate;
    /**
     * X-axis day labels, rebuilt by setDataToChart on every response.
     */
    private ArrayList barEntryLabels;
    private ArrayList barEntry;
    private BarDataSet bardataset;
    private BarData barData;
    /**
     * EarningDTO weeks in chronological order. A picker index is also an index into this list.
     */
    private ArrayList listData;
    private HorizontalPicker picker;
    /**
     * Replaced in init by the "createdAt" extra. initChart uses it to find the first week.
     */
    private String createDate = "2018-03-20T11:56:04.000Z";
    /**
     * Lets calcNextThursday run only for the first response received.
     */
    private boolean isFirstLoad = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_linechart);
        init();
        initPicker();
        initPresenter();
        initChart();
        setToolbar(getString(R.string.earnings));
    }

    private void initPicker() {
        picker =  findViewById(R.id.picker);
        picker.setOnItemClickedListener(this);
        picker.setOnItemSelectedListener(this);
    }

    void init() {
        tvInfoPay = findViewById(R.id.tvInfoPay);
        listData = new ArrayList<>();
        tvX = findViewById(R.id.tvXMax);
        tvY = findViewById(R.id.tvYMax);
        earnings = findViewById(R.id.earningsValue);
        earningsCard = findViewById(R.id.earningsCardValue);
        earningsCash = findViewById(R.id.earningsCashValue);
        payToReceive = findViewById(R.id.payToReceive);
        mSeekBarX = findViewById(R.id.seekBar1);
        mSeekBarY = findViewById(R.id.seekBar2);
        mChart = findViewById(R.id.chart1);
        // The intent value overwrites the field default, even when the extra is absent.
        createDate = getIntent().getStringExtra("createdAt");

    }

    private void initPresenter() {
        // The presenter receives this activity as its view and an interactor built on the shared
        // Retrofit instance.
        earningPresenter = new EarningsPresenterImpl(this, new EarningsInteractorImpl(RestClient.getRetrofitBuilder()));
        earningPresenter.onAttach();
    }

    /**
     * Method to initialize and add data to charts
     */
    private void initChart() {
        mChart.setBackgroundColor(ContextCompat.getColor(this, R.color.black));


        mChart.setDrawGridBackground(false);
        mChart.setTouchEnabled(false);

        // Disable the vertical grid lines
        mChart.getXAxis().setDrawGridLines(false);


        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition( XAxis.XAxisPosition.BOTTOM );
        xAxis.setTextColor(Color.rgb(255, 250, 250));

        YAxis leftAxis = mChart.getAxisLeft();

        // The left axis is fixed to the range 0 to 100, whatever the earnings values are.
        leftAxis.setAxisMaxValue(100);
        leftAxis.setAxisMinValue(0);
        leftAxis.setTextColor(Color.rgb(255, 250, 250));


        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);


        String localDate = DateUtils.getInstance().convertToLocal(createDate);

        // 'Z' is quoted as a literal here, so parse reads the already-converted local string in
        // the default time zone and does no zone conversion of its own.
        DateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );

        Date convertedDate = null;
        try {
            convertedDate = formatter.parse( localDate );
            Calendar hiredCalendar = Calendar.getInstance();
            hiredCalendar.setTime( convertedDate );
            int weekHired = hiredCalendar.get(Calendar.WEEK_OF_YEAR);
            int yearHired = hiredCalendar.get(Calendar.YEAR);
            // Fills listData with weeks starting from the week and year of the creation date.
            getStartEndOFWeek(weekHired, yearHired);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Each EarningDTO's toString becomes its picker label.
        List<String> datesString = new ArrayList<String>();
        for (int i = 0; i < listData.size(); i++) {
            datesString.add(listData.get(i).toString());
        }

        final CharSequence[] datesStringArray =
                datesString.toArray(new CharSequence[datesString.size()]);

        picker.setValues(datesStringArray);

        // The last entry is the week that contains the current moment.
        picker.setSelectedItem(datesStringArray.length - 1);

        // show the latest week
        // Posted with no delay, so the first load runs after onCreate() returns and the presenter
        // and toolbar are ready.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                setDataOnBarGraph(datesStringArray.length - 1);
            }
        }, 0 );

    }


    /**
     * Rewrites the selected week's from date (yyyy-MM-dd) and to date (yyyy-MM-dd HH:mm:ss) into
     * the ISO-style pattern through DateUtils, then requests that range.
     */
    private void setDataOnBarGraph(final int position) {
        setData( DateUtils.getInstance().parseDateAs( ((EarningDTO) listData.get( position )).getFromDate(), "yyyy-MM-dd",
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), DateUtils.getInstance().parseDateAs( ((EarningDTO) listData.get( position )).getToDate(), "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") );


    }

    /**
     * Appends one EarningDTO per week to listData, from the Monday of the given week until the
     * week that ends after now, however many weeks that is.
     */
    private void getStartEndOFWeek(int weekHired, int yearHired) {
        // clear resets every field, so the start is midnight on the Monday of the given week and
        // year.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set( Calendar.WEEK_OF_YEAR, weekHired);
        c.set( Calendar.YEAR, yearHired );
        SimpleDateFormat fromDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Each pass runs from Monday 00:00:00 to Sunday 23:59:59 (plus 6 days, 23 h, 59 min, 59
        // s). The loop stops after adding the first week that ends after now, so at least one week
        // is always added. Otherwise one more second moves the start to the next Monday 00:00:00.
        while (true) {
            EarningDTO week = new EarningDTO();
            week.setFromDate(fromDateFormat.format(c.getTime()));
            c.add(Calendar.DATE, 6);
            c.add(Calendar.HOUR_OF_DAY, 23);
            c.add(Calendar.MINUTE, 59);
            c.add(Calendar.SECOND, 59);
            week.setToDate(toDateFormat.format(c.getTime()));
            listData.add(week);
            Date today = new Date();
            if (c.getTime().after(today))
                break;
            c.add(Calendar.SECOND, 1);
        }
    }

    /**
     * Fills the four labels from the server totals, formatted to two decimals.
     */
    void calculateEarnings(Data data) {
        double cash = 0;

        for (int i = 0; i < data.getEarnings().size(); i++) {
            cash += data.getEarnings().get(i).getEarnings().doubleValue();
        }

        earnings.setText(DecimalUtil.twoDecimal( data.getTotalEarning() ));
        earningsCash.setText(DecimalUtil.twoDecimal( data.getTotalReceived() ));
        earningsCard.setText(DecimalUtil.twoDecimal( data.getTotalPickerPay() ));
        payToReceive.setText(DecimalUtil.twoDecimal( data.getLastPayment() ));

        if (isFirstLoad) {
            calcNextThursday(data);
            isFirstLoad = false;
        }

    }

    /**
     * Stores the range before the request, because setDataToChart reads these fields when the
     * response arrives.
     */
    private void setData(String fromDate, String toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;

        earningPresenter.onDateSelected(fromDate,toDate);


    }



    /**
     * Writes the next payday Thursday into tvInfoPay. Only the last pass of the loop decides the
     * label, because each pass overwrites it. The counts put day i = count-1 on a Thursday: from
     * Sunday, 5 gives i=4, four days on. Today being Thursday gives 8, so i=7, the Thursday a week
     * later.
     */
    private void calcNextThursday( Data data ) {
        int count = 0;
        Calendar today = new GregorianCalendar();
        int yearToday = today.get(Calendar.YEAR);
        int monthToday = today.get(Calendar.MONTH);
        int dayOfMonthToday = today.get(Calendar.DAY_OF_MONTH);

        int dayOfWeekToday = today.get(Calendar.DAY_OF_WEEK);

        if(dayOfWeekToday == Calendar.SUNDAY){
            count = 5;
        }
        else if(dayOfWeekToday == Calendar.MONDAY){
            count = 4;
        }
        else if(dayOfWeekToday == Calendar.TUESDAY){
            count = 3;
        }
        else if(dayOfWeekToday == Calendar.WEDNESDAY){
            count = 2;
        }
        else if(dayOfWeekToday == Calendar.THURSDAY){
            count = 8;
        }
        else if(dayOfWeekToday == Calendar.FRIDAY){
            count = 7;
        }
        else if(dayOfWeekToday == Calendar.SATURDAY){
            count = 6;
        }


        for(int i=0;i<count;i++){

            Calendar dayCalendar = Calendar.getInstance();
            Date date = dayCalendar.getTime();
            Date nextDate = null;

            dayCalendar.add(Calendar.DATE, i);            //add nDays
            Date nextDaysDate = dayCalendar.getTime();

            Calendar thursdayCalendar = Calendar.getInstance();
            thursdayCalendar.setTime(dayCalendar.getTime());
            // Java's remainder keeps the sign, so for days after Thursday this steps backwards.
            // Example: Friday gives 5-6 = -1. On the final pass the day is already Thursday, so
            // the offset there is 0.
            thursdayCalendar.add(Calendar.DATE, (Calendar.THURSDAY - dayCalendar.get(Calendar.DAY_OF_WEEK)) % 7);
            nextDate = thursdayCalendar.getTime();

            SimpleDateFormat dateformat = new SimpleDateFormat( "dd/MM/yyyy" );
            // MessageFormat formats a Date with the locale's short date and time. The first
            // space-separated token is the date part.
            String[] dateStr =  MessageFormat.format("{0}", thursdayCalendar.getTime()).split( " " );

            tvInfoPay.setText(dateStr[0]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter when the screen is destroyed.
        earningPresenter.onDetach();
    }

    @Override
    public void setDataToChart(Data data) {

        // Day-of-month numbers for the seven days starting at fromDate. Index 0 is Monday,
        // matching the label order LU to DO.
        Integer days[] = new Integer[7];

        // convertStringToLocalDate reads only the leading yyyy-MM-dd of the ISO-form string.
        initialDate = convertStringToLocalDate(fromDate);
        finalDate = convertStringToLocalDate(toDate);

        try {
            Calendar c = Calendar.getInstance();
            c.setTime(initialDate);
            for (int i = 0; i < 7; i++) {
                days[i] = c.get(Calendar.DAY_OF_MONTH);
                c.add(Calendar.DATE, 1);
                Log.e("", "" + days[i]);
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        barEntry = new ArrayList<>();
        barEntryLabels = new ArrayList<>();

        barEntryLabels.clear();

        float valueNull = 0;
        for (int i = 0; i < 7 ; i++) {
            float value = 0;
            // The first earnings entry whose id day equals this day-of-month supplies the bar
            // value. With no match the value stays 0.
            for (int j = 0; j < data.getEarnings().size(); j++) {
                if(data.getEarnings() != null) {
                    if (data.getEarnings().get(j).getId().getDay() == days[i]) {
                        value = data.getEarnings().get( j ).getEarnings().floatValue();
                        Log.e("points", "" + i + Math.round( data.getEarnings().get( j ).getEarnings().doubleValue() ));
                        break;
                    } else {
                        Log.e("", "0 " + i);
                        value = 0;
                    }
                }
            }

            // Both branches add a bar at index i, with the matched value or 0, so there are always
            // seven bars.
            if (value != 0)
                barEntry.add(new BarEntry(value, i));
            else barEntry.add(new BarEntry(valueNull, i));

        }

        // Added right after the list was recreated, so it holds exactly seven labels.
        addValuesToBarEntryLabels();
        bardataset = new BarDataSet(barEntry, "");
        barData = new BarData(barEntryLabels, bardataset);
        bardataset.setColor(Color.rgb(8, 112, 161));
        bardataset.setDrawValues(true);
        bardataset.setValueTextColor(Color.rgb(255, 250, 250));
        bardataset.setHighLightColor(Color.rgb(12, 117, 250));

        mChart.setData( barData);
        mChart.animateY(2000);

        // Totals are refreshed on every response. The payday label is set only on the first.
        calculateEarnings( data );
    }

    /**
     * Returns null when the text does not start with a yyyy-MM-dd date.
     */
    private Date convertStringToLocalDate(String date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date convDate = null;
        try {
            convDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convDate;
    }

    /**
     * Selecting and clicking an item both reload the chart for that week.
     */
    @Override
    public void onItemSelected(int index) {
        setDataOnBarGraph(index);
    }

    @Override
    public void onItemClicked(int index) {
        setDataOnBarGraph(index);
    }

    /**
     * Monday-first order, matching the Monday start of every week built by getStartEndOFWeek.
     */
    public void addValuesToBarEntryLabels() {
        barEntryLabels.add("LU");
        barEntryLabels.add("MA");
        barEntryLabels.add("MI");
        barEntryLabels.add("JU");
        barEntryLabels.add("VI");
        barEntryLabels.add("SA");
        barEntryLabels.add("DO");
    }
}
