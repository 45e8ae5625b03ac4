/*
 * Shows the receipt of the active booking kept in CommonData, with a list of help links below it.
 * onCreate binds the views, fills in the amounts and a payment legend from the ActiveBooking, then
 * asks the help center for articles. The reply arrives in an asynchronous callback, which appends
 * an agent row and then the selected article rows to llSoporte. init has to run before setData and
 * showHelp, because both use the views it binds.
 */
package com.pelvenor.sp.ui.homescreen.receipt;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.util.DecimalUtil;
import com.pelvenor.sp.util.EditTextUtil;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.Article;
import zendesk.support.Support;
import zendesk.support.guide.ViewArticleActivity;

public class ReceiptActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvDeliveryFee,tvOrder,tvCollect,tvBookingLegend;
    /**
     * RECEIPT_HELP is passed to getArticles. The other three ids pick which of the returned
     * articles get a row.
     */
    private static final Long RECEIPT_HELP=360004036292L,
    CASH_HELP=360061466151L,
    DISCOUNT_HELP=360061054372L,
    CARD_HELP=360061465991L;

    /**
     * Container that receives the support rows built in the article callback.
     */
    private LinearLayout llSoporte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_receipt);
        init();
        setData();
        showHelp();
    }

    public void init() {
        tvOrder = findViewById(R.id.tvOrder);
        tvDeliveryFee = findViewById(R.id.tvDeliveryFee);
        tvBookingLegend = findViewById(R.id.tvBookingLegend);
        tvCollect = findViewById(R.id.tvCollect);

        llSoporte = findViewById(R.id.llSoporte);

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

    }

    private void setData() {

        ActiveBooking activeBooking = CommonData.getUserData().getActiveBooking();
        // The order and fee show their raw values, while the amount to collect goes through
        // DecimalUtil.twoDecimal. Each value has a $ prefix and is followed by the booking's
        // currency after a space.
        tvOrder.setText("$"+activeBooking.getOrderAmount()+" "+activeBooking.getCurrency());
        tvDeliveryFee.setText("$"+activeBooking.getDeliveryFee()+" "+activeBooking.getCurrency());
        tvCollect.setText("$"+ DecimalUtil.twoDecimal(activeBooking.getAmountToCollect())+" "+activeBooking.getCurrency());

        // A TERMINAL payment gets the terminal legend. Any other method uses the amount to
        // collect: 12.5 gives the cash legend, while 0.0 or less gives the card legend. In each
        // case the second string is coloured inside the first.
        if(activeBooking.getPaymentMethod().equals("TERMINAL")){
            tvBookingLegend.setText(EditTextUtil.setSpannableTextColor(getString(R.string.text_terminal_legend),getString(R.string.txt_terminal),getResources().getColor(R.color.colorCorporate)));
        }else {

            if (activeBooking.getAmountToCollect() > 0.0) {
                tvBookingLegend.setText(EditTextUtil.setSpannableTextColor(getString(R.string.text_cash_legend), getString(R.string.txt_cash), getResources().getColor(R.color.colorSecondary)));
            } else {
                tvBookingLegend.setText(EditTextUtil.setSpannableTextColor(getString(R.string.text_card_legend), getString(R.string.txt_card), getResources().getColor(R.color.colorPrimary)));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    private void showHelp(){

        // The font is loaded once here and captured by the callback to style each row it builds.
        Typeface tfRegular = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.ttf");

        // The identity joins the stored first and last name with a space and adds the stored
        // email. It is set on Zendesk before the provider call, so the article request runs under
        // it.
        Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(CommonData.getUserData().getName()+" "+CommonData.getUserData().getLastName())

                .withEmailIdentifier(CommonData.getUserData().getEmail())
                .build();

        Zendesk.INSTANCE.setIdentity(identity);

        Support.INSTANCE.provider()
                .helpCenterProvider()

                .getArticles(RECEIPT_HELP, new ZendeskCallback<List<Article>>() {

                    @Override
                    public void onSuccess(List<Article> articles) {


                        List<Article> articleList = new ArrayList<>();

                        // Walks the result from last to first, so kept rows appear in the reverse
                        // of the returned order. The ids are compared with longValue because they
                        // are boxed Long objects, and == on the boxes alone would compare
                        // references.
                        for (int i=articles.size()-1;i>=0;i--){
                            if(articles.get(i).getId().longValue()==CASH_HELP.longValue()||articles.get(i).getId().longValue()==DISCOUNT_HELP.longValue()
                                    ||articles.get(i).getId().longValue()==CARD_HELP.longValue()){
                                articleList.add(articles.get(i));
                            }
                        }

                        // The agent row is added before any article row, and it appears even when
                        // no article matches.
                        View agentRow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_view_support, null, false);

                        ((AppCompatTextView)agentRow.findViewById(R.id.tvSection)).setText(getString(R.string.talk_to_an_agent));
                        ((AppCompatTextView)agentRow.findViewById(R.id.tvSection)).setTypeface(tfRegular);

                        ((AppCompatTextView)agentRow.findViewById(R.id.tvSection)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToAnswerBot();
                            }
                        });

                        llSoporte.addView(agentRow);

                        for (Article article : articleList) {

                            // Each article row inflates the same support layout without a parent
                            // and is then appended to llSoporte.
                            View articleRow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_view_support, null, false);

                            ((AppCompatTextView) articleRow.findViewById(R.id.tvSection)).setText(article.getTitle());

                            ((AppCompatTextView) articleRow.findViewById(R.id.tvSection)).setTypeface(tfRegular);

                            ((AppCompatTextView) articleRow.findViewById(R.id.tvSection)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the tapped article by its id in the SDK's article
                                    // viewer, launched from this activity.
                                    ViewArticleActivity.builder(article.getId())
                                            .show(ReceiptActivity.this);
                                }
                            });

                            llSoporte.addView(articleRow);
                        }
                    }

                    @Override

                    public void onError(ErrorResponse errorResponse) {
                    }

                });

    }

    private void goToAnswerBot() {


    }

}
