/*
 * Hosts a list of popular cases for one kind of property, selected by the integer "type" extra.
 * newIntent builds the launching intent, and onCreate reads the type before initView uses it for
 * the title and to create HotCaseFragment in the content container. The search button opens the
 * case search screen, and the back button closes this one with a slide-out animation.
 */
package com.mivara.deyijia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.fragment.HotCaseFragment;
import com.mivara.deyijia.manager.ActivityStack;

public class CaseHotActivity extends BaseActivity implements View.OnClickListener {
    public static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, CaseHotActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    private void initView() {
        ImageButton backIButton = (ImageButton) findViewById(R.id.back);
        View line = findViewById(R.id.title_line);
        line.setVisibility(View.GONE);
        TextView mTitleView = (TextView) findViewById(R.id.title);
        ImageButton searchDesigner = (ImageButton) findViewById(R.id.search);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.case_oldhouse_search_icon);
        searchDesigner.setImageDrawable(drawable);
        backIButton.setOnClickListener(this);
        searchDesigner.setOnClickListener(this);
        mTitleView.setVisibility(View.VISIBLE);
        backIButton.setVisibility(View.VISIBLE);
        searchDesigner.setVisibility(View.VISIBLE);
        // Type 1, also used when the extra is missing, selects the first title. Any other value
        // selects the second title.
        if (type == 1) {
            mTitleView.setText("毛坯&精装房案例");
        } else {
            mTitleView.setText("二手房&旧房案例");
        }
        // Using replace rather than add keeps only one fragment in the content container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, HotCaseFragment.newInstance(type))
                .commit();

    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search:
                // Search is opened only if a search screen is not already on the activity stack.
                if (!ActivityStack.getInstance().containsActivity(SearchCaseActivity.class)) {
                    Intent intent = new Intent(this, SearchCaseActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;
        }
    }

    /**
     * Set in onCreate before initView runs, since initView reads it for the title and the fragment
     * argument.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_hot);
        type = getIntent().getIntExtra("type", 1);
        initView();
    }
}
