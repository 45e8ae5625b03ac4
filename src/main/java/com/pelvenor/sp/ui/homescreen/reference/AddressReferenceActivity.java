/*
 * Shows the address reference of the stored active booking in an editable field. onCreate loads
 * the user data before init and setData run. setData then builds a BookingDataOrganizer from that
 * data's active booking and copies its reference into etReference. onClick only acts on the back
 * button.
 */
package com.pelvenor.sp.ui.homescreen.reference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.LoginResponse;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.homescreen.map.model.BookingDataOrganizer;

public class AddressReferenceActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llChat;
    private LoginResponse userdata;
    private ImageView ivBack;
    private EditText etReference;

    /**
     * Builds the explicit intent that callers use to open this screen. It carries no extras, so
     * the screen's data comes from CommonData.
     */
    public static Intent callingIntent(Context context) {
        return new Intent(context, AddressReferenceActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_references);
        userdata = CommonData.getUserData();
        init();
        setToolbar(getString(R.string.txt_references));
        setListeners();
        setData();
    }

    private void init() {
        etReference = findViewById(R.id.etReference);
        llChat = findViewById(R.id.llChat);
        ivBack = findViewById(R.id.ivBack);
    }

    private void setListeners() {
        llChat.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void setData() {

        // Only the organizer's getReference result is used here, and the false flag is passed to
        // it as it is.
        BookingDataOrganizer bookingDataOrganizer = new BookingDataOrganizer(userdata.getActiveBooking(), false);

        etReference.setText(bookingDataOrganizer.getReference());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }
}
