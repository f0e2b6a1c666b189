/*
 * Shows a help screen that tells the user how to turn this app's message alerts on or off. The
 * settings path in that text is coloured, and a link opens the system details page for this app.
 * initViews binds the views, applies the typeface and builds the coloured text; onClick handles
 * the back button and the link.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.util.ViewUtils;

public class MessageNoticeActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private TextView noticeView;
    private TextView desView;
    private TextView settingsLink;
    private SpannableString noticeText;
    public String className = getClass().getSimpleName();

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.button_back);
        titleView = (TextView) findViewById(R.id.title);
        settingsLink = (TextView) findViewById(R.id.home_merchant);
        noticeView = (TextView) findViewById(R.id.message_notice);
        desView = (TextView) findViewById(R.id.des);
        // All four text views get the secondary typeface from ViewUtils.
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, settingsLink, desView, noticeView});
        titleView.setText(R.string.message_notice);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        noticeText = new SpannableString("要开启或者停用本应用的消息提醒服务，您可以在设置>通知>选择本应用开启/停用提醒。");
        // Colours characters 22 to 32 (the end index 33 is exclusive), which is the settings path
        // "设置>通知>选择本应用", in orange3; the indices must change if the sentence is reworded.
        noticeText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange3)), 22, 33, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        desView.setText(noticeText);

        backButton.setOnClickListener(this);
        settingsLink.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notice);
        initViews();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the same exit animation pair as the message list after finishing.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.home_merchant:
                Intent localIntent = new Intent();
                // NEW_TASK lets the settings screen start in its own task.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // API 9 and up open the standard app details screen for this package through a
                // package: URI. Older releases fall back to the settings app's InstalledAppDetails
                // class, with the package name as an extra. The two conditions cover every SDK
                // level, so the intent always has a target.
                if (Build.VERSION.SDK_INT >= 9) {//访问应用详情页面
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                }
                else if (Build.VERSION.SDK_INT <= 8) {
                    localIntent.setAction(Intent.ACTION_VIEW);
                    localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivity(localIntent);
                break;
        }
    }
}
