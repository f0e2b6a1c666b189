/*
 * Splash screen that decides where the app opens. If the service rules have not been accepted, it
 * shows a rules dialog first. Confirming records acceptance and starts a one-second fade-in, while
 * cancelling closes the screen and sends the task to the back. When the fade ends, jumpToNextPage
 * opens the guide after an upgrade, home when launched with a link, and otherwise the cached ad
 * page or home, as the ad loader replies. Key presses are swallowed so the splash cannot be left
 * by hand.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.AdData;
import com.mivara.deyijia.dialog.RuleWebDialog;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.AdManager;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DeviceId;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends AppCompatActivity {

	public static final String EXTRA_START = "start";
	private int state;

	private static final int MSG_NONE = -1;
	private static final int MSG_AD = 0;
	private static final int MSG_RESERVED_2 = -2;
	private static final int MSG_RESERVED_3 = -3;

	public StartActivity() {
		this.state = MSG_AD;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.start_activity);
		final ImmersionBar icb = ImmersionBar.with(this);
		icb.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init();
		ActivityStack.getInstance().push(this);

		// With no stored username, App.userName falls back to this device's id.
		if (TextUtils.isEmpty(App.userManager.getUsername())) {
			App.userName = new DeviceId(
					this).getDeviceId();
		}

		if (!App.userManager.isShowService()) {
			final RuleWebDialog ruleDialog = new RuleWebDialog(this);
			ruleDialog
					.setListener(new RuleWebDialog.OnRuleActionListener() {

						@Override
						public void onConfirm() {
							App.userManager.setShowService(true);
							ruleDialog.dismiss();
							startSplashAnimation();
						}

						@Override
						public void onCancel() {
							ruleDialog.dismiss();
							finish();
							// After finishing, the task is sent to the back, not destroyed.
							moveTaskToBack(true);
						}
					});
			ruleDialog.show();
		} else {
			startSplashAnimation();
		}
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		final ImmersionBar icb = ImmersionBar.with(this);
		icb.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("start onResume");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void startSplashAnimation() {
		state = MSG_RESERVED_3;

		// 设置透明度动画
		final ImageView image = (ImageView) findViewById(R.id.start_img);
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1000);
		// 设置动画结束后的事项
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Waits in one-second sleeps until App.userManager exists, because jumpToNextPage
				// depends on it.
				while (App.userManager == null) {
					SystemClock.sleep(1000);
					System.out
							.println("App.sp = sleep");
				}
				jumpToNextPage();
			}

			@Override
			public void onAnimationStart(Animation animation) {
				System.out.println("start checkPermissionAndInit4");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});
		image.startAnimation(animation);
	}

	/**
	 * A customized URL type is reset: both flags are cleared and the type set to null. Settings
	 * are then marked initialized in every case.
	 */
	private void initAppSettings() {
		if (App.userManager.isUrlTypeCustomized()) {
			App.userManager.setUrlTypeCustomized(false);
			App.userManager.setUrlTypeSwitched(false);
			App.userManager.setUrlType(null);
		}
		App.userManager.setSettingsInitialized(true);
	}

	private void jumpToNextPage() {
		App.debugEnabled = false;

		final Intent startIntent = new Intent();
		// A link that launched the app is passed on as the "jump" extra to whichever screen opens
		// next.
		final String intentUrl = this.getIntent().getDataString();
		if (!TextUtils.isEmpty(intentUrl)) {
			startIntent.putExtra("jump", intentUrl);
		}

		// version[0] is saved as the version code and version[1] as the version name.
		String[] version = AppUtil.getVersionInfo(this);
		//新版本安装后是否显示引导页
		if (App.userManager.isAppUpgraded(this)) {
			// A missing or below-36 guide version clears all user-manager data but the rules
			// agreement (only an agreed user gets here). Double.valueOf throws on a non-numeric value.
			if (App.userManager.getVersionCode()==null || Double.valueOf(App.userManager.getVersionCode()) < 36) {
				App.userManager.clearAll();
				App.userManager.setShowService(true);
			}
			initAppSettings();
			App.userManager.markFirstStartDone();
			//将新版本信息保存，作为版本对比的依据
			App.userManager.setVersionName(version[1]);
			App.userManager.setVersionCode(version[0]);

			// The guide receives the same intent, including any "jump" link.
			startIntent.setClass(StartActivity.this, GuideActivity.class);
			startActivity(startIntent);
			finish();
			// 设置跳转动画
			this.overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.no_ani);
		} else {
			initAppSettings();
			App.userManager.setVersionName(version[1]);
			App.userManager.setVersionCode(version[0]);
			// 如果有链接直接跳转
			if (!TextUtils.isEmpty(intentUrl)) {
				// EXTRA_START tells HomeActivity it was opened from the splash.
				startIntent.putExtra(EXTRA_START, true);
				startIntent.setClass(StartActivity.this,
						HomeActivity.class);
				startActivity(startIntent);
				finish();
				// 设置跳转动画
				StartActivity.this.overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.no_ani);
			} else {
				// The ad loader answers by message. MSG_AD_READY carries AdData and opens the ad
				// page, and MSG_NO_AD opens home. Any other value is ignored.
				AdManager.getInstance().loadCachedAd(new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
							case AdManager.MSG_AD_READY:
								startIntent.setClass(StartActivity.this,
										AdPageActivity.class);
								startIntent.putExtra("data", (AdData) msg.obj);
								startActivity(startIntent);
								finish();

								// 设置跳转动画
								StartActivity.this.overridePendingTransition(
										R.anim.slide_in_from_right, R.anim.no_ani);
								break;
							case AdManager.MSG_NO_AD:
								startIntent
										.putExtra(EXTRA_START, true);
								startIntent.setClass(
										StartActivity.this,
										HomeActivity.class);
								startActivity(startIntent);
								finish();
								// 设置跳转动画
								StartActivity.this.overridePendingTransition(
										R.anim.slide_in_from_right, R.anim.no_ani);
								break;
							default:
								break;
						}
						// Every message is reported as handled, including ignored ones.
						return true;
					}
				}));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 屏蔽返回键
		// Returns true for every key, so back and other keys never close the splash.
		return true;
	}

	@Override
	public void finish() {
		// Cancels pending HTTP requests tied to this activity before it finishes.
		if (BaseApplication.httpUtils != null) {
			BaseApplication.httpUtils.cancelRequests(this);
		}
		super.finish();
	}

}
