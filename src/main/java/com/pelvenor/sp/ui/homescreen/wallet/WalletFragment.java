/*
 * Shows the user's wallet balance and a list of help articles, and opens the wallet calculator
 * screen. newInstance stores its flag and activity in static fields, so every instance shares them
 * and the last call wins. onCreateView binds the views in init, attaches the click listener, and
 * fills the balance, in that order. It then opens the calculator once if the flag was set, and
 * starts an asynchronous Zendesk request that adds one tappable row per article to llSoporte.
 * onResume rereads the balance from CommonData, so a change made in the calculator shows on
 * return.
 */
package com.pelvenor.sp.ui.homescreen.wallet;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.pelvenor.sp.R;
import com.pelvenor.sp.data.db.CommonData;
import com.pelvenor.sp.ui.homescreen.HomeActivity;
import com.pelvenor.sp.util.DecimalUtil;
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

public class WalletFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so it outlives this fragment instance and is shared by all of them; only newInstance
     * sets it and only onCreateView clears it.
     */
    private static boolean goToTheWallet = false;
    private static HomeActivity mHomeActivity;
    private TextView tvWallet;
    private LinearLayout llAddToWallet, llSoporte;
    /**
     * Help-center id passed to getArticles; the articles returned under it become the rows of
     * llSoporte.
     */
    private static final Long DRIVER_WALLET = 360011917311L;

    /**
     * Nothing goes into the fragment's arguments; the flag and activity live only in the static
     * fields.
     */
    public static WalletFragment newInstance(HomeActivity homeActivity, boolean goToTheWalletArg) {
        WalletFragment walletFragment = new WalletFragment();
        goToTheWallet = goToTheWalletArg;
        mHomeActivity = homeActivity;
        return walletFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        // Must run before setListeners and setData, which dereference the fields init assigns.
        init(view);
        setListeners();
        setData();
        // goToTheWallet is reset once the calculator opens, so a recreated view does not open it
        // again.
        if (goToTheWallet) {
            goToTheWallet = false;
            startActivity(WalletCalculatorActivity.callingIntent(getContext()));
        }
        showHelp();
        return view;

    }

    /**
     * Sets an anonymous Zendesk identity built from the stored user's name, last name and email,
     * then fetches the articles; rows appear only when the callback runs.
     */
    private void showHelp() {
        // Loaded once per call and captured by the callback, so every article row shares one
        // Typeface.
        Typeface tfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Light.ttf");
        Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(CommonData.getUserData().getName()+" "+CommonData.getUserData().getLastName())
                .withEmailIdentifier(CommonData.getUserData().getEmail())
                .build();

        // The identity is set before the request so that the request carries it.
        Zendesk.INSTANCE.setIdentity(identity);
        Support.INSTANCE.provider().helpCenterProvider().getArticles(DRIVER_WALLET, new ZendeskCallback<List<Article>>() {
            @Override
            public void onSuccess(List<Article> articles) {
                try {
                    List<Article> newArticles = new ArrayList<>();
                    // Copies the list in reverse, so articles [A, B, C] become rows C, B, A.
                    for (int i = articles.size() - 1; i >= 0; i--) {
                        newArticles.add(articles.get(i));
                    }
                    for (Article article : newArticles) {
                        // getContext() is null once the fragment has been detached before the
                        // response arrives; rows are then skipped instead of inflated.
                        if (getContext() != null) {
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_support, null, false);
                                ((AppCompatTextView) view.findViewById(R.id.tvSection)).setText(article.getTitle());
                                ((AppCompatTextView) view.findViewById(R.id.tvSection)).setTypeface(tfRegular);
                            // Tapping a row opens that article by id in Zendesk's article screen.
                            view.findViewById(R.id.tvSection).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ViewArticleActivity.builder(article.getId()).show(getContext());
                                }
                            });
                                llSoporte.addView(view);

                        }
                    }

                } catch (Exception e) {

                }
            }

            // A failed request leaves llSoporte as it is.
            @Override
            public void onError(ErrorResponse error) {

            }

        });
    }

    private void init(View view) {
        tvWallet = view.findViewById(R.id.tvWallet);
        llAddToWallet = view.findViewById(R.id.llAddToWallet);
        llSoporte=view.findViewById(R.id.llSoporte);

    }

    private void setListeners() {
        llAddToWallet.setOnClickListener(this);

    }

    private void setData() {
        // The balance from CommonData goes through DecimalUtil.twoDecimal and is prefixed with
        // "$".
        tvWallet.setText("$" + DecimalUtil.twoDecimal(CommonData.getWallet()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard skips the refresh when no view has been bound; otherwise the balance is reread
        // on every resume.
        if (tvWallet != null) {
            tvWallet.setText("$" + DecimalUtil.twoDecimal(CommonData.getWallet()));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add-to-wallet row is handled; clicks from any other id are ignored.
        switch (v.getId()){
            case R.id.llAddToWallet:
                startActivity(WalletCalculatorActivity.callingIntent(getContext()));
                break;
        }
    }
}
