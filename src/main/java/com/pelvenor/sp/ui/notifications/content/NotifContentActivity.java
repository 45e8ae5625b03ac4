/*
 * Shows one notification on its own screen. callingIntent packs the notification's plain message,
 * creation time and HTML body into string extras, and onCreate unpacks them into a text view, a
 * date view and a web view. onCreate must look up the views before getIntentValue and setData run,
 * because setData writes straight into them.
 */
package com.pelvenor.sp.ui.notifications.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.notifications.Notification;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.base.BaseView;
import com.pelvenor.sp.util.DateTimeUtil;

public class NotifContentActivity extends BaseActivity implements BaseView {

    private String message, date, html;
    private TextView tvMessage, tvDate;
    private WebView wvHtml;

    /**
     * Builds the intent that opens this screen. The three extra keys must match the ones
     * getIntentValue reads back.
     */
    public static Intent callingIntent(Context context,
                                       Notification notification) {
        Intent intent = new Intent(context, NotifContentActivity.class);
        intent.putExtra("message", notification.getMessage());
        intent.putExtra("date", notification.getCreatedAt());
        intent.putExtra("html", notification.getMessageHtml());
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_body);
        init();
        setToolbar("");
        getIntentValue();
        setData();
    }

    private void init() {
        tvMessage = findViewById(R.id.tvMessage);
        tvDate = findViewById(R.id.tvDate);
        wvHtml = findViewById(R.id.wvHtml);
    }

    /**
     * With no intent, all three fields stay null. An extra that is absent also reads back as null.
     */
    private void getIntentValue() {
        if (getIntent() != null) {
            message = getIntent().getStringExtra("message");
            date = getIntent().getStringExtra("date");
            html = getIntent().getStringExtra("html");
        }
    }

    private void setData() {
        tvMessage.setText(message);
        // The date line is left as laid out when the creation time is null or empty, so the
        // converter never gets an empty value to parse.
        if (date != null && date.length() > 0) {
            tvDate.setText(DateTimeUtil.getLocalDateFromUTCbookings(date));
        }

        wvHtml.getSettings().setJavaScriptEnabled(true);
        // Loads the HTML body as text/html in UTF-8, with an empty base URL and an empty history
        // URL.
        wvHtml.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        wvHtml.getSettings().setLoadWithOverviewMode(true);
        wvHtml.getSettings().setUseWideViewPort(true);
    }
}
