/*
 * Static notice screen opened from the report form's rule link. initViews sets the title, applies
 * the secondary typeface to the title and body text, and routes the back button to finish. finish
 * closes the screen with a slide out to the right.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.util.ViewUtils;

public class ReportRuleActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleView;
    private ImageButton backButton;

    private void initViews() {

        backButton = (ImageButton) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title);
        TextView contentView = (TextView) findViewById(R.id.content);

        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, contentView});

        titleView.setText("举报须知");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);

    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_rule);

        initViews();
    }

    @Override
    public void onClick(View v) {

        // Only the back button is registered with this listener, so no other id reaches this
        // switch.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
        }

    }


}
