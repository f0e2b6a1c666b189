/*
 * Hosts StrategyFragment, created with newInstance(true), in the fl_content frame and hides the
 * layout's own top bar. The loading view is hidden as soon as the fragment transaction is
 * committed; showHint and hideHint switch it on and off. Closing plays a slide-out-to-right exit
 * animation.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.fragment.StrategyFragment;

public class NewStrategyActivity extends BaseActivity implements View.OnClickListener{
    private FrameLayout contentFrame;
    private LinearLayout loadingWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy_one);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.top).setVisibility(View.GONE);
        contentFrame = (FrameLayout) findViewById(R.id.fl_content);
        loadingWait = (LinearLayout) findViewById(R.id.loading);
        StrategyFragment fragment = StrategyFragment.newInstance(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        // commit only schedules the transaction, so the loading view is hidden before the fragment
        // is actually attached.
        hideHint();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so this screen's exit uses the slide-out-to-right
        // animation.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    public void hideHint() {
        loadingWait.setVisibility(View.GONE);
    }

    public void showHint() {
        loadingWait.setVisibility(View.VISIBLE);
    }
}
