/*
 * Shows case results for one search word. The word arrives as the "word" intent extra, becomes the
 * page title and is passed to a CaseResultFragment placed in fl_content. Callers build that extra
 * with newIntent, and onCreate reads it before initViews uses it.
 */
package com.mivara.deyijia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.fragment.CaseResultFragment;

/**
 * 找我家案例详情
 */
public class FindMyHomeCaseActivity extends BaseActivity implements View.OnClickListener {

    //搜索内容
    private String word;
    //头部标题
    private TextView titleView;
    //返回按钮
    private ImageButton backButton;

    private void initViews() {
        backButton = findViewById(R.id.imb_left_left_home);
        titleView = findViewById(R.id.title);
        findViewById(R.id.title_line).setVisibility(View.GONE);
        // If the extra was missing, word is null and the title shows no text.
        titleView.setText(word);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // replace() puts this fragment in fl_content in place of anything already there; 1 and
        // true are passed unchanged to newSearchInstance.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, CaseResultFragment.newSearchInstance(1, word, true)).commit();
    }

    public static Intent newIntent(Context context,String word) {
        Intent intent = new Intent(context, FindMyHomeCaseActivity.class);
        // The key here must match the one onCreate reads back with getStringExtra.
        intent.putExtra("word",word);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_left_left_home:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_my_home_case);
        word = getIntent().getStringExtra("word");
        initViews();
    }
}
