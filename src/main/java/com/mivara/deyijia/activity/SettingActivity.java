/*
 * Settings screen that routes taps to the account, address, message, about and store pages, runs
 * an update check, clears the image cache and logs out. Clearing and logging out share one
 * ConfirmDialog callback and are told apart by clearPending: the clear row sets it before showing
 * the dialog, and showExitDialog resets it. Confirming logout unbinds push, resets the stored
 * user, clears notices, refreshes the home tabs and finishes. The update check shows a spinning
 * view until UpdateManager reports a result.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.manager.UpdateManager;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.push.PushHelper;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * <dl>
 * <dt>SettingActivity</dt>
 * <dd> 设置界面</dd>
 * </dl>
 */

public class SettingActivity  extends BaseActivity implements View.OnClickListener,ConfirmDialog.ConfirmListener{
    /**
     * Simple name of the runtime class, read once when the instance is constructed.
     */
    public String simpleName = getClass().getSimpleName();
    private ImageButton backButton;
    private TextView titleView;
    private TextView versionNoticeView;
    private RelativeLayout versionLayout;
    private TextView exitView;
    private TextView accountView;
    private TextView messageView;
    private TextView clearView;
    private TextView addressView;
    private TextView goodView;
    private ImageView updateAnimView;

    /**
     * True while the next confirm should clear the cache rather than log out. The clear row sets
     * it; showExitDialog and a finished clear reset it.
     */
    private boolean clearPending;

    /**
     * Resets clearPending first, so a clear that was cancelled earlier cannot turn this confirm
     * into a cache clear.
     */
    private void showExitDialog(){
        clearPending = false;
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.Dialog,this, R.string.make_sure_exit);
        confirmDialog.show();
    }

    private void initViews() {
        backButton = (ImageButton)findViewById(R.id.back);
        titleView = (TextView)findViewById(R.id.title);
        accountView = (TextView)findViewById(R.id.account);
        versionLayout = (RelativeLayout) findViewById(R.id.version);
        versionNoticeView = (TextView)findViewById(R.id.version_notice);
        exitView = (TextView)findViewById(R.id.exit);
        messageView = (TextView)findViewById(R.id.message);
        addressView = (TextView)findViewById(R.id.address);
        goodView = (TextView)findViewById(R.id.good);
        clearView = (TextView)findViewById(R.id.clear);
        updateAnimView = (ImageView)findViewById(R.id.anim_view);

        TextView versionView = (TextView) findViewById(R.id.tv_version);
        TextView aboutView = (TextView) findViewById(R.id.about);
        TextView infoView = (TextView) findViewById(R.id.info);

        ViewUtils.setSecondaryTypeface(new TextView[]{
                titleView, accountView, versionNoticeView, exitView, goodView,
                messageView,clearView, addressView,versionView,aboutView,infoView});

        titleView.setText(R.string.setting);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        accountView.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        exitView.setOnClickListener(this);
        goodView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        infoView.setOnClickListener(this);

        // Logout stays hidden unless the user is logged in or signed in through a third party.
        if(!App.userManager.isLoggedIn() && !App.userManager.isThirdLogin()){
            exitView.setVisibility(View.GONE);
        }

        // The version row shows the app's version name.
        versionNoticeView.setText(AppUtil.getVersionName(getApplicationContext()));
    }

    /**
     * Cancelling leaves clearPending unchanged; the next showExitDialog resets it.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm(Object obj) {
        if (clearPending) {
            // Both stores from ImageLoader.getInstance() are cleared. The flag is then reset, so the next confirm is
            // treated as an exit unless clear is tapped again.
            ImageLoader.getInstance().getMemoryCache().clear();
            ImageLoader.getInstance().getDiskCache().clear();
            clearPending = false;
        }else {

            // On logout push is unbound, the uid falls back to "0" and the login flag is cleared,
            // and only then are the WeChat session and notices reset.
            PushHelper.unbindDevice(this);

            App.userManager.setUsergroupId(null);
            App.userManager.setUid("0");
            App.userManager.setLogin(false);

            WeChatLoginManager.resetUserSession();

            NoticeManager noticeManager = NoticeManager.getInstance();
            // Notices are cleared only when getInstance returns a NoticeManager.
            if (noticeManager != null) {
                noticeManager.clearNotices();
            }
            // HomeActivity's tabs are refreshed with false once the session has been reset.
            HomeActivity.getInstance().refreshTabs(false);

            // Umeng's onKillProcess is called before the page finishes.
            MobclickAgent.onKillProcess(this);
            finish();
        }
    }

    @Override
    public void finish() {
        // Stops the update spinner if it is still showing, so its animation does not outlive the
        // page.
        if(updateAnimView.isShown()){
            updateAnimView.clearAnimation();
            updateAnimView.setVisibility(View.GONE);
        }
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.version:
                // A visible spinner means a check is already running, so repeated taps are
                // ignored.
                if(updateAnimView.isShown()) return;
                updateAnimView.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this,R.anim.updating);
                updateAnimView.startAnimation(animation);

                UpdateManager.checkUpdateWithCallback(this, new UpdateManager.UpdateCallback() {
                    @Override
                    public void onResult(int code) {
                        // Each handled code stops the spinner. -4 reports no wifi, -2 a server
                        // data error and -3 no update, while 0 stops the spinner with no message.
                        switch (code){
                            case -4:
                                updateAnimView.clearAnimation();
                                updateAnimView.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                                break;
                            case -2:
                                updateAnimView.clearAnimation();
                                updateAnimView.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "更新服务器数据错误", Toast.LENGTH_SHORT).show();
                                break;
                            case -3:
                                updateAnimView.clearAnimation();
                                updateAnimView.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "没有更新", Toast.LENGTH_SHORT).show();
                                break;
                            case 0:
                                updateAnimView.clearAnimation();
                                updateAnimView.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
                break;
            case R.id.about:
                startActivity(new Intent(this,AboutActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.exit:
                showExitDialog();
                break;
            case R.id.account:
                // Logged-in users go to account management; everyone else is sent to login.
                if(App.userManager.isLoggedIn()){
                    startActivity(new Intent(this,IdManageActivity.class));
                }else{
                    startActivity(new Intent(this,LoginActivity.class));
                }
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.address:
                // Unlike the account row, the address row also accepts third-party sign-in.
                if(App.userManager.isLoggedIn()||App.userManager.isThirdLogin()){
                    startActivity(new Intent(this,AddressActivity.class));
                }else{
                    startActivity(new Intent(this,LoginActivity.class));
                }
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.message:
                // Skips opening a second message page when one is already in ActivityStack.
                if(!ActivityStack.getInstance().containsActivity(MessageNoticeActivity.class)){
                    startActivity(new Intent(this,MessageNoticeActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;
            case R.id.clear:
                // Set before the dialog opens so that onConfirm clears the cache rather than
                // logging out.
                clearPending = true;
                new ConfirmDialog(this, R.style.Dialog, this, R.string.make_sure_clear).show();
                break;
            case R.id.good:
                Uri uri = null;
                try {
                    // Opens this app's store page through the market scheme, with the new-task
                    // flag added to the Intent.
                    uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch(Exception e){ //手机未安装任何市场
                    e.printStackTrace();
                    Toast.makeText(SettingActivity.this,"您尚未安装任何市场",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // All listeners and labels are set up in initViews; nothing else is loaded here.
        initViews();
    }
}
