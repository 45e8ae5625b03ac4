/*
 * Shows the instructions for the user's current active booking. onCreate binds the views, sets the
 * toolbar title, registers the back listener, and then calls setData. setData builds a
 * BookingDataOrganizer from the active booking held in CommonData. From it come the header colour
 * and a string resource whose marked part EditTextUtil makes bold.
 */
package com.pelvenor.sp.ui.homescreen.steps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.homescreen.map.model.BookingDataOrganizer;
import com.pelvenor.sp.util.EditTextUtil;

public class BookingStepsActivity extends BaseActivity implements View.OnClickListener {

    private ConstraintLayout llTop;
    private ImageView ivBack;
    private TextView tvWtd, tvTitle;

    /**
     * Builds the intent other screens use to open this activity. No extras are needed, since the
     * data comes from CommonData.
     */
    public static Intent callingIntent(Context context) {
        return new Intent(context, BookingStepsActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_steps);
        //Call init method
        init();
        //Set Toolbar text
        setToolbar(getString(R.string.txt_instructions));
        //Set Listeners
        setListeners();
        //Set data
        setData();
    }

    private void init() {
        llTop = findViewById(R.id.llTop);
        ivBack = findViewById(R.id.ivBack);
        tvWtd = findViewById(R.id.tvWtd);
        tvTitle = findViewById(R.id.tvTitle);


    }

    private void setListeners() {

        ivBack.setOnClickListener(this);
    }

    private void setData() {

        // The active booking is read once, when the screen is created. A later change is not shown
        // until the activity is recreated.
        BookingDataOrganizer organizer = new BookingDataOrganizer(CommonData.getUserData().getActiveBooking(), false);

        llTop.setBackgroundColor(getResources().getColor(organizer.getBookingTypeColor()));
        EditTextUtil.setSpannableTextBold(getString(organizer.getWtdText()), organizer.getSpannableText());

        // The organizer's instruction resource becomes a styled CharSequence, with the organizer's
        // spannable part in bold.
        tvWtd.setText(EditTextUtil.setSpannableTextBold(getString(organizer.getWtdText()), organizer.getSpannableText()));
        tvTitle.setText(getString(R.string.what_to_do));
    }

    @Override
    public void onClick(View view) {

        // The back icon behaves like the system back button.
        if(view.getId() == R.id.ivBack) {
            onBackPressed();
        }
    }
}
