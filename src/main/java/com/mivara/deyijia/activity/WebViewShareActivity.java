/*
 * Shows the share popup as soon as the window attaches, filled from the URL, title and icon extras
 * and anchored on the layout inflated in onCreate. The screen lives only as long as that popup:
 * dismissing it finishes the activity, and so does resuming after onStop, for example on return
 * from a share target.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.share.SharePopupWindow;
import com.umeng.socialize.ShareAction;

/**
 * 网络浏览器分享界面
 */
public class WebViewShareActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    public static final String URL_KEY = "url"; // 浏览地址
    public static final String TITLE_KEY = "title"; // 标题
    public static final String ICON_KEY = "icon"; // 图标

    private ShareAction shareAction;
    private SharePopupWindow sharePopup;
    private View contentView;
    /**
     * Set in onStop so that onResume can tell a return from elsewhere apart from the first resume.
     */
    private boolean wasStopped = false; // 是否已经执行过onStop()

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.no_ani, R.anim.no_ani); // 去除加载页面动画
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        String url = getIntent().getStringExtra(URL_KEY);
        String title = getIntent().getStringExtra(TITLE_KEY);
        String icon = getIntent().getStringExtra(ICON_KEY);
        if (shareAction == null) {
            shareAction = new ShareAction(this);
        }
        if (sharePopup == null) {
            sharePopup = new SharePopupWindow(this, shareAction, contentView);
        }
        sharePopup.setOnDismissListener(this);
        sharePopup.showShareWithLocalUrl(contentView, url, icon, null, null, null, null, null, title, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = LayoutInflater.from(this).inflate(R.layout.pay_result, null);
        setContentView(contentView);

    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasStopped) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        wasStopped = true;
    }
}
