/*
 * Shows a horizontal carousel of three tutorial images with a Get Started button. Clicks go to a
 * TutorialPresenterImpl, which records that the tutorial was read and calls back
 * navigateToLogInScreen.
 */
package com.pelvenor.sp.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.sp.R;
import com.pelvenor.sp.ui.base.BaseActivity;
import com.pelvenor.sp.ui.customview.CenterZoomLayoutManager;
import com.pelvenor.sp.ui.onboarding.login.LogInActivity;
import com.pelvenor.sp.ui.tutorial.adapter.TutorialAdapter;

public class TutorialActivity extends BaseActivity implements View.OnClickListener, TutorialView {

    private TutorialPresenter mTutorialPresenter;
    private RecyclerView rvTutorial;
    private TutorialAdapter tutorialAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        init();
        setListener();

        // The presenter is created and attached after the views and listener are set up. onDestroy
        // detaches it, so navigation is skipped once the activity is gone.
        mTutorialPresenter = new TutorialPresenterImpl(this);
        mTutorialPresenter.onAttached();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
         mTutorialPresenter.onDetached();
    }

    private void setListener(){
        findViewById(R.id.btnGetStarted).setOnClickListener(this);
    }

    private void init(){
        rvTutorial = findViewById(R.id.rvTutorial);
        tutorialAdapter = new TutorialAdapter(this);
        // Horizontal, not reversed.
        rvTutorial.setLayoutManager(new CenterZoomLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvTutorial.setAdapter(tutorialAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetStarted:
                mTutorialPresenter.onGetStartedClicked();
                break;
        }
    }

    @Override
    public void navigateToLogInScreen() {
        startActivity(new Intent(TutorialActivity.this, LogInActivity.class));
        // finish removes the tutorial from the back stack, so Back from login does not return to
        // it.
        finish();
    }
}
