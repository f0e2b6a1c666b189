/*
 * Full-screen showcase for one DemogroundData item passed in the "data" extra. It shows the item's
 * logo, company name and intro, and loads each play image into a ViewFlipperExt that flips every 3
 * seconds. When flipping stops, it reveals the play-end panel. Share and invite both need a
 * logged-in user: when logged out, the chosen action is stored in pendingAction, a login screen is
 * started with the LOGIN request code, and onActivityResult runs the stored action once login has
 * succeeded. Full screen is dropped while the chat screen is open and restored on its result, and
 * finish() leaves full screen before it closes the activity.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.DemogroundData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ViewFlipperExt;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeViewFlipperActivity extends BaseActivity implements View.OnClickListener, ViewFlipperExt.OnStopFlippingListener{
	private View rootView;
	private ViewFlipperExt viewFlipper;
	private ImageView logoView;
	private ImageView shareButton;
	private Button inviteButton;
	private ImageView closeButton;
	private LinearLayout bottomLayout;
	private TextView titleView;
	private TextView contentView;
	
	private DemogroundData demoData;
	
	/**
	 * Message FinishHandler receives to make the delayed second finish() call.
	 */
	private static final int HIDE_SYSTEM_UI_MSG = 1;
	/**
	 * Holds the activity only weakly, so a delayed message still in the queue does not keep a
	 * finished activity in memory.
	 */
	private FinishHandler finishHandler = new FinishHandler(this);
	private UMSocialService umService;//友盟分享
	private SharePopupWindow shareHelper;
	
	LinearLayout playEndLayout;
	private ArrayList<String> playImages;//推荐图片集
	/**
	 * Request codes: LOGIN is used for both kinds of login screen, CHAT_MESSAGE for the chat
	 * screen.
	 */
	private static final int LOGIN = 30;
	private static final int CHAT_MESSAGE = 22;
	/**
	 * INVITE and SHARE are values of pendingAction, not request codes.
	 */
	private static final int INVITE = 0;
	private static final int SHARE = 1;
	/**
	 * Action to resume after login; -1 means none, and openChatActivity and shareOrder reset it to
	 * -1 once they run.
	 */
	private int pendingAction = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//全屏显示，隐藏状态
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.home_viewflipper_activity, null);
		setContentView(rootView);
		initViews();
	}
	
	private void initViews(){
		// The item must arrive in the "data" extra; every later step here reads from it.
		demoData = (DemogroundData) getIntent().getSerializableExtra("data");
		viewFlipper = (ViewFlipperExt) findViewById(R.id.viewflipper);
		inviteButton = (Button) findViewById(R.id.invite);
		logoView = (ImageView) findViewById(R.id.logo);
		shareButton = (ImageView) findViewById(R.id.share);
		closeButton = (ImageView) findViewById(R.id.close);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		playEndLayout = (LinearLayout) findViewById(R.id.playend);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		
		ViewUtils.setSecondaryTypeface(new TextView[]{inviteButton,titleView, contentView});
		
		shareButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		viewFlipper.setOnStopFlippingListener(this);
		
		String logoUrl = demoData.getLogo();
		ImageLoader2.displayImage(logoView, logoUrl);//图标
		titleView.setText(demoData.getCompany_name());//公司名
		contentView.setText(demoData.getIntro());//简介
		
		// Adds one flipper page per play image URL, each with App.defaultImage as its fallback; an
		// empty list adds no pages.
		int imgsize = demoData.getPlay_img().size();
		for(int i=0;i<imgsize;i++){
			View rowView = LayoutInflater.from(this).inflate(R.layout.prototype_last_detail_viewflipper_item, null);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
			ImageLoader2.displayWithDefault(imageView, demoData.getPlay_img().get(i),App.defaultImage);
			viewFlipper.addView(rowView);//动画播放图片
		}
		
		viewFlipper.setInAnimation(this, R.anim.viewflipper_fade_scale_in);
		viewFlipper.setOutAnimation(this, R.anim.viewflipper_fade_scale_out);
		// Flip interval in milliseconds; with 4 images, the last one comes in about 9 seconds
		// after start (at 0, 3, 6 and 9 s).
		viewFlipper.setFlipInterval(3000);
		viewFlipper.startFlipping();
	}
	
	@Override
	public void finish() {
		// Two-step close: while FLAG_FULLSCREEN is set, the flag is cleared and FinishHandler
		// calls finish() again 200 ms later. On that second call the flag is gone and
		// super.finish() runs, so the window has left full screen before the activity closes.
		if((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 
				WindowManager.LayoutParams.FLAG_FULLSCREEN){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			finishHandler.sendEmptyMessageDelayed(HIDE_SYSTEM_UI_MSG, 200);
		}else{
			super.finish();
		}
	}

	@Override
	public void onStopFlipping() {//翻页停止，播放结束
		// Called by ViewFlipperExt when flipping stops; fades in the play-end panel using a
		// delayed fade-in animation.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.viewflipper_fade_in_delay);
		playEndLayout.startAnimation(animation);//开启动画
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation anim) {
				// The panel is made visible when the animation starts, so it appears with the fade
				// rather than ahead of it.
				playEndLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation anim) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation anim) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share://分享
			// A logged-out share opens the login page in WebViewActivity, unless one is already on
			// the stack, and remembers SHARE for onActivityResult.
			if(!App.userManager.isLoggedIn()){//用户未登陆
				if(!ActivityStack.getInstance().containsActivity(WebViewActivity.class)){//栈中没有该webview
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("url", "https://home.example/home/login");
					intent.putExtra("kind", "login");
					startActivityForResult(intent, LOGIN);//未登陆用户登陆
					pendingAction = SHARE;
				}
			}else{
				shareOrder();
			}
			break;
		case R.id.close:
			finish();
			break;
		case R.id.invite:
			// A logged-out invite opens LoginActivity with needBack set. If LoginActivity is
			// already on the stack, the break also skips the transition below.
			if(!App.userManager.isLoggedIn()){//未登陆
				if(ActivityStack.getInstance().containsActivity(LoginActivity.class)){
					break;
				}
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("needBack", true);
				startActivityForResult(intent,LOGIN);
				pendingAction = INVITE;
			}else{
				openChatActivity();
			}
			// Slide-in transition for whichever screen was just started, login or chat.
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked; resultCode and data are not read.
		switch (requestCode) {
		case CHAT_MESSAGE:
			// Restores full screen, which openChatActivity cleared before starting the chat.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		case LOGIN:
			// Login success is read from App.userManager; if the user is still logged out,
			// pendingAction keeps its value.
			if(App.userManager.isLoggedIn()){
				if(pendingAction == INVITE){
					openChatActivity();
				}else if(pendingAction == SHARE){
					shareOrder();
				}
			}
			break;
		}
		
	}
	
	private void openChatActivity(){
		// Full screen is cleared so the chat screen shows with the system bars; onActivityResult
		// adds it back.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = new Intent(HomeViewFlipperActivity.this, ChatMessageActivity.class);
		// The chat is addressed by this item's roleid and uid.
		intent.putExtra("roleid", demoData.getRoleid());
		intent.putExtra("uid", demoData.getUid());
		startActivityForResult(intent,CHAT_MESSAGE);
		pendingAction = -1;
	}
	
	private void shareOrder(){
		//分享部分
		if(umService == null)
			umService = UMServiceFactory.getUMSocialService("com.umeng.share");
		if(shareHelper == null)
			shareHelper = new SharePopupWindow(this, umService, rootView);
		// Shares this item's order id and id; the other content arguments are passed as null.
		shareHelper.share(rootView, null, null, null, demoData.getOrder_id(),demoData.getId(), null, null,1);//分享
		pendingAction = -1;
	}
	
	/**
	 * Makes the delayed second finish() call on the thread that created the handler, and does
	 * nothing if the activity has already been collected.
	 */
	private static class FinishHandler extends Handler{
		private WeakReference<Activity> activityRef;
		
		public FinishHandler(Activity activity){
			activityRef = new WeakReference<Activity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Activity activity = activityRef.get();
			if(activity != null){
				switch (msg.what) {
				case HIDE_SYSTEM_UI_MSG:
					activity.finish();
					break;
				}
			}
		}
	}

}
