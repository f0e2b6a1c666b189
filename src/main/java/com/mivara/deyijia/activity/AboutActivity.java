/*
 * Shows a static about screen with a title, a back button and three text entries. Each entry opens
 * a fixed web page through DeyiUtils.openWebPage. initViews must run after setContentView in
 * onCreate, because it looks views up by id. finish adds a slide-out-to-right exit animation.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton mBackBtn;
    private TextView mTitleTv;

    /**
     * Looks up the header and the three entries, applies the secondary typeface, and routes every
     * click to onClick.
     */
    private void initViews(){
        mBackBtn = (ImageButton) findViewById(R.id.top_back);
        mTitleTv = (TextView) findViewById(R.id.title);
        TextView mUserxTv = (TextView)findViewById(R.id.user);
        TextView mAboutTv = (TextView)findViewById(R.id.about);
        TextView mUserAllow = (TextView)findViewById(R.id.user_allow);
        ViewUtils.setSecondaryTypeface(new TextView[]{mTitleTv, mAboutTv, mUserxTv, mUserAllow});

        mTitleTv.setText("关于示例家");
        mTitleTv.setVisibility(View.VISIBLE);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mUserxTv.setOnClickListener(this);
        mAboutTv.setOnClickListener(this);
        mUserAllow.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish so that it applies to this activity's
        // exit.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        // Each entry id maps to a page address and a page title; the last argument is true for all
        // three.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;

            case R.id.user:
                DeyiUtils.openWebPage(AboutActivity.this, "https://www.app.example/tool/service-agreement", "用户服务协议", true);
                break;

            case R.id.about:
                DeyiUtils.openWebPage(AboutActivity.this, "https://www.app.example/tool/concatus", "联系我们", true);
                break;

            case R.id.user_allow:
                DeyiUtils.openWebPage(AboutActivity.this, "http://static.app.example/app/rule.html", "隐私协议", true);
                break;
        }
    }

}
