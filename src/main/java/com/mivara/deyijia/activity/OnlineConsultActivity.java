/*
 * Online consultation screen with three parts. A swipeable banner shows three bundled images, with
 * a row of dot indicators that onPageSelected keeps in step. A quote form is posted to the server
 * by submitInquiry. Buttons call the service phone or open a chat with the service account. Chat
 * needs login: when logged out, LoginActivity is started with request code 31, and
 * onActivityResult opens the chat only if login succeeded. The loan option is tracked in joinLoan
 * and added to the submitted requirement text.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.BannerAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.MessageToast;

import java.util.ArrayList;
import com.lidroid.xutils.http.RequestParams;

public class OnlineConsultActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	public String className = getClass().getSimpleName();
	private ImageButton backButton;
	private ImageButton callButton;
	private HackyViewPager viewPager;
	private LinearLayout indicatorLayout;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText locateEdit;
	private EditText areaEdit;
	private RadioButton joinLoanCheck;
	private Button quoteButton;
	private Button consultButton;
	/**
	 * One indicator per banner, indexed the same way as the pager pages.
	 */
	private ImageView[] indicatorViews;
	private ArrayList<Integer> bannerIds;
	private TextView titleView;
	private TextView noticeView;
	private TextView phoneNumView;
	private TextView describeView;	
	/**
	 * Banner images in page order; their count sets the number of pages and indicators.
	 */
	private int[] bannerResIds = new int[]{R.drawable.adv1,R.drawable.adv2,R.drawable.adv3};
	/**
	 * Toggled on each click of the loan option; tapping a RadioButton cannot uncheck it, so this
	 * flag holds the real state.
	 */
	private boolean joinLoan = false;
	View loadingView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_consult_activity);
		initViews();
	}
	
	private void initViews(){
		loadingView = findViewById(R.id.load);
		// Hidden until a quote is submitted.
		loadingView.setVisibility(View.GONE);
		backButton = (ImageButton) findViewById(R.id.back);
		callButton = (ImageButton) findViewById(R.id.call);
		titleView = (TextView) findViewById(R.id.title);
		noticeView = (TextView) findViewById(R.id.info_notice);
		nameEdit = (EditText) findViewById(R.id.name);
		phoneEdit = (EditText) findViewById(R.id.phone);
		locateEdit = (EditText) findViewById(R.id.locate);
		areaEdit = (EditText) findViewById(R.id.area);
		phoneNumView = (TextView) findViewById(R.id.phone_num);
		describeView = (TextView) findViewById(R.id.describe);
		quoteButton = (Button) findViewById(R.id.quote);
		consultButton = (Button) findViewById(R.id.consult);
		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		joinLoanCheck = (RadioButton) findViewById(R.id.join_loan);
		
		ViewUtils.setSecondaryTypeface(new TextView[]{titleView, noticeView, nameEdit, phoneEdit, 
								locateEdit, areaEdit, phoneNumView, describeView, quoteButton, consultButton, joinLoanCheck});
		titleView.setText(R.string.online_consult);
		titleView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		
		//banner部分
		bannerIds = new ArrayList<Integer>();
		for (int i = 0; i < bannerResIds.length; i++) {
			bannerIds.add(bannerResIds[i]);
		}
		indicatorViews = new ImageView[bannerIds.size()];
		BannerAdapter adapter = new BannerAdapter(this,bannerIds);
		viewPager.setAdapter(adapter);
		for (int i = 0; i < bannerIds.size(); i++) {//动态设置指示灯
			ImageView imageView = new ImageView(this);
			// A weight of 1.0 spreads the indicators evenly across the row.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			//所有的dp值都要计算
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,getResources().getDisplayMetrics());
			layoutParams.setMargins(margin, 0, margin, 0);
			imageView.setLayoutParams(layoutParams);
			// The first dot starts selected to match the pager's initial page 0.
			if(i == 0){
				imageView.setImageResource(R.drawable.indicator_sel);
			}else{
				imageView.setImageResource(R.drawable.indicator_unsel);
			}
			indicatorViews[i] = imageView;
			indicatorLayout.addView(imageView);
		}
		
		viewPager.addOnPageChangeListener(this);
		
		backButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		quoteButton.setOnClickListener(this);
		consultButton.setOnClickListener(this);
		joinLoanCheck.setOnClickListener(this);
	} 
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call:
			// ACTION_CALL starts the call to App.servicePhone directly, rather than opening the
			// dialer.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + App.servicePhone));
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.quote:
			String name = nameEdit.getText().toString();
			String phone = phoneEdit.getText().toString();
			String locate = locateEdit.getText().toString();
			String area = areaEdit.getText().toString();
			// Name, phone and area are required; the community field may be left empty.
			if(name.equals("") || phone.equals("") || area.equals("")){
				new MessageToast(this, getString(R.string.pls_input_right), Toast.LENGTH_SHORT);
			}else{
				submitInquiry(name, phone, locate, area);
			}
			break;
		case R.id.consult:
			if(!App.userManager.isLoggedIn()){
				// If a login screen is already on the stack, nothing is started and the transition
				// below is skipped.
				if(ActivityStack.getInstance().containsActivity(LoginActivity.class)){
					break;
				}
				Intent loginIntent = new Intent(OnlineConsultActivity.this, LoginActivity.class);
				loginIntent.putExtra("needBack", true);
				// Request code 31 marks this login, so that onActivityResult can open the chat
				// afterwards.
				startActivityForResult(loginIntent, 31);
			}else{
				Intent consultIntent = new Intent(OnlineConsultActivity.this, ChatMessageActivity.class);
				consultIntent.putExtra("roleid", App.serviceRoleId);
				consultIntent.putExtra("uid", App.serviceUid);
				startActivity(consultIntent);
			}
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			break;
		case R.id.join_loan:
			// Sets the button to the negation of the flag, then flips the flag, so the two stay
			// equal. From false, one click gives checked and true; a second click gives unchecked
			// and false.
			joinLoanCheck.setChecked(!joinLoan);
			joinLoan = !joinLoan;
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Marks only the dot at the selected position, e.g. position 2 selects the third dot and
		// clears the other two.
		for (int i = 0; i < bannerIds.size(); i++) {
			if(position == i){
				indicatorViews[i].setImageResource(R.drawable.indicator_sel);
			}else{
				indicatorViews[i].setImageResource(R.drawable.indicator_unsel);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A result for request code 19 closes this screen.
		case 19:
			finish();
			break;
		case 31:
			// Login success is read from App.userManager, not from resultCode; if the user is
			// still logged out, nothing happens.
			if(App.userManager.isLoggedIn()){
				Intent consultIntent = new Intent(OnlineConsultActivity.this, ChatMessageActivity.class);
				consultIntent.putExtra("roleid", App.serviceRoleId);
				consultIntent.putExtra("uid", App.serviceUid);
				startActivity(consultIntent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
			break;
		}
	}
	
	
	/**
	 * The last requirement text sent, kept in a field after submitInquiry builds it.
	 */
	String requirementText;
	private void submitInquiry(String name, String phone, String locate, String area) {
		// The loading view is shown before the request is sent.
		loadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "Android客户端首页集客");
		params.addBodyParameter("real_name", name);
		params.addBodyParameter("mobile", phone);
		// roleid and uid are added only for a logged-in user; otherwise only source, real_name,
		// mobile and requirement are sent.
		if(App.userManager.isLoggedIn()){//已经登录
			params.addBodyParameter("roleid", App.userManager.getRoleId());
			params.addBodyParameter("uid", App.userManager.getUid());
		}
		StringBuffer sb = new StringBuffer();
		// The community is prefixed only when it was given, and the loan note is appended after a
		// slash. For example, area 90 with no community and the loan option on gives
		// 户型面积：90平米/有装修分期需求.
		if(locate.equals("")){
			sb.append("户型面积：").append(area).append("平米");
		}else{
			sb.append("所在小区：").append(locate).append("/")
			  .append("户型面积：").append(area).append("平米");
		}
		if(joinLoan){
			sb.append("/有装修分期需求");
		}
		requirementText = sb.toString();
		params.addBodyParameter("requirement", requirementText);
		// Sent as a POST with this activity as context; InquiryCreateCallback receives the
		// response.
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/inquire/create", 
				params, new InquiryCreateCallback(this));
		
	}
}
