/*
 * Shows the detail page for one benefit item: the id comes from the launch extras, a view-count
 * update runs first, and only then is the detail posted for, parsed, cached with a time tag and
 * bound to the views. The item's type string picks one follow-up request: a groupon, a decorator
 * or designer, a supplier or a goods record, each filling its own extra section. A single Handler
 * ticks about once a second and counts down two shared values, endCountdown from bindData and
 * promoteCountdown from loadGroupon, stopping when both reach zero or the page finishes. The join
 * button opens JoinGroupDialog, whose onJoin callback posts the sign-up, while a failed detail
 * request falls back to the cached copy.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.SupplierGrouponAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.TextHeightAnimator;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ImageSaver;
import com.mivara.deyijia.widget.JoinGroupDialog;
import com.mivara.deyijia.widget.JoinedDialog;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.OptionDialog;
import com.umeng.socialize.ShareAction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class WelfareDetailWhiteActivity extends BaseActivity implements JoinGroupDialog.JoinListener, View.OnClickListener
{
	/**
	 * Number of sign-up fields the server can require; indices 0 to 5 stand for username, mobile,
	 * address, area, plan time and station in buildInfoFlags, in the same order as the six info_
	 * parameters sent by submitSignup.
	 */
	private static final int INFO_FIELD_COUNT = 6;

	private Button retryButton;

	private TextView titleText;
	private ImageButton backButton;
	private ImageButton shareButton;
	private TextView typeText;
	private TextView priceText;
	private TextView prePriceText;

	private ImageView adImage;
	private TextView groupDetailsText;
	private TextView detailTitle;
	private TextView titleTime;
	private TextView activeTime;
	private TextView titleAddress;
	private TextView activeAddress;
	private TextView titleEmploy;
	private TextView employDetails;
	private TextView floatingTitleView;
	private TextView titleConsult;
	private TextView phoneNumber;
	private TextView remain;
	private TextView groupDetailsBody;
	private TextView remainingText;
	private TextView timeText;
	private TextView remainingTimeText;
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;
	private TextView moreDetailsText;
	private LinearLayout timeLayout;
	private LinearLayout addressLayout;
	private RelativeLayout consultLayout;
	private LinearLayout floatingLayout;
	private LinearLayout activeDetailLayout;
	private ListView listView;
	private Button moreDetailsButton;
	private Button callButton;
	private Button joinButton;

	//成功加入对话框
	private JoinedDialog successDialog;

	//加载的数据
	private GWDatas welfareData;
	/**
	 * Rows come from discount_info in bindData; it is refilled only when that list is non-empty,
	 * so an empty or null list leaves the rows it already had.
	 */
	private SupplierGrouponAdapter infoAdapter;

	private Bundle extras;
	/**
	 * Type used to read the cached detail in loadFromCache; it must match the GWDatas type that
	 * loadDetail uses when it writes the same cache key.
	 */
	private Type gwType = new TypeToken<GWDatas>()
	{
	}.getType();

	private String source;
	/**
	 * Set by onResume and cleared by onPause; while false the countdowns still decrement but their
	 * text is not reformatted, so the numbers stay current when the page comes back.
	 */
	private boolean visible = true;
	/**
	 * Set only after a successful sign-up; finish then returns RESULT_OK with the launch extras so
	 * the caller can refresh.
	 */
	private boolean joined = false;
	private boolean submitting = false;
	/**
	 * Set in finish; the countdown handler checks it first and stops rescheduling itself.
	 */
	private boolean finishing;
	/**
	 * All false until bindData runs; handed to JoinGroupDialog to choose which fields it asks for.
	 */
	private boolean[] infoFlags = new boolean[INFO_FIELD_COUNT];

	private String welfareId;
	/**
	 * Decremented by one on each tick of roughly one second, so the server's over value is counted
	 * as seconds left.
	 */
	private long endCountdown;
	private long promoteCountdown;
	/**
	 * Copy of the over value last bound; non-zero means one reload is still due when the end
	 * countdown reaches zero.
	 */
	private long lastOver;
	/**
	 * Guard so only one tick chain is ever scheduled; bindData and loadGroupon both check it
	 * before posting the first message.
	 */
	private boolean countdownRunning;
	private View rootView;
	private ImageView caseImage;
	private RelativeLayout decorateLayout;
	private TextView merchantTitleText;
	private TextView tagText1;
	private TextView tagText2;
	private TextView tagText3;
	private TextView merchantAddressText;
	private TextView signNumTag;
	private TextView signNumText;
	private TextView followNumText;
	private TextView typeLabel;
	private TextView priceRmbText;
	private TextView yuanText;
	private TextView qiText;
	private LinearLayout popularityLayout;
	private LinearLayout popularityButtonLayout;
	private TextView popularityTitleText;
	private TextView popularityPriceText;
	private TextView popularityOriginalPriceText;
	private LinearLayout merchantLayout;
	private LinearLayout merchantIconLayout;
	private LinearLayout promoteLayout;
	private TextView promoteText;
	private ImageView promoteImage;
	private TextView promoteNameText;
	private int counter;
	private ShareAction shareAction;

	private SharePopupWindow shareHelper;
	private TextView popularitySkuText;
	private TextView activeTitle;
	private TextView merchantActiveText;
	private LinearLayout popularityIconLayout;
	private ImageView popularityImage;
	private LinearLayout merchantButton;

	/**
	 * Built during construction of the activity, so its messages run on the thread that created
	 * it, the same thread that changes the views below.
	 */
	private Handler countdownHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (finishing)
			{
				countdownRunning = false;
				return true;
			}
			// Start time of this tick, used below to shorten the next delay by the time the work
			// took.
			long now = System.currentTimeMillis();
			//活动结束倒计时
			endCountdown--;
			// Example: with over "3" the first tick shows 2, the next shows 1, and the third
			// reaches 0 and shows the ended text.
			if (endCountdown > 0)
			{
				if (visible)
				{
					String text = DateUtils.formatCountdown(String.valueOf(endCountdown),
                        WelfareDetailWhiteActivity.this);
					remainingTimeText.setText(text);
				}
			}
			else
			{
				endCountdown = 0;
				remainingTimeText.setText("已结束");
				// Reload once when the end countdown expires; lastOver is cleared first so later
				// ticks at zero do not reload again, and bindData sets it afresh from the reloaded
				// data.
				if (lastOver != 0)
				{
					lastOver = 0;
					loadWelfare();
				}
			}

			//促销活动倒计时
			promoteCountdown--;
			if (promoteCountdown > 0)
			{
				if (visible)
				{
					String text = DateUtils.formatCountdown(String.valueOf(promoteCountdown),
                        WelfareDetailWhiteActivity.this);
					timeText.setText(text);
				}
			}
			else
			{
				promoteCountdown = 0;
				timeText.setText("已结束");
			}

			// Both counts at zero ends the chain; otherwise the next tick is due 1000 ms after
			// this one began, e.g. 30 ms of work gives a 970 ms delay. Because the first message
			// is sent with no delay, the first shown value is already one below the server value.
			if (endCountdown == 0 && promoteCountdown == 0)
			{
				countdownRunning = false;
			}
			else
			{
				now = System.currentTimeMillis() - now;
				countdownHandler.sendEmptyMessageDelayed(0, 1000 - now);
			}
			return true;
		}
	});

	/**
	 * A flag is true only when the field equals "1" exactly; each info_ getter must return a
	 * non-null string here because equals is called on its result.
	 */
	private boolean[] buildInfoFlags()
	{
		boolean[] infoFlags = new boolean[INFO_FIELD_COUNT];
		infoFlags[0] = welfareData.getInfo_username().equals("1");
		infoFlags[1] = welfareData.getInfo_mobile().equals("1");
		infoFlags[2] = welfareData.getInfo_address().equals("1");
		infoFlags[3] = welfareData.getInfo_area().equals("1");
		infoFlags[4] = welfareData.getInfo_plantime().equals("1");
		infoFlags[5] = welfareData.getInfo_station().equals("1");

		return infoFlags;
	}

	/**
	 * Fills the always-present sections from one GWDatas; it runs for both a network result and a
	 * cached one, so it must not depend on which source the data came from.
	 */
	private void bindData(GWDatas welfareData)
	{
		ArrayList<GWDatas.GrouponInfoEntity> discountInfo = welfareData.getDiscount_info();
		if (discountInfo != null && discountInfo.size() > 0)
		{
			infoAdapter.clearItems();
			infoAdapter.addItems(discountInfo);
		}
		ImageLoader2.displayImage(adImage, welfareData.getCover_img_top(), App.screenWidth);

		SpannableStringBuilder sbBuilder = new SpannableStringBuilder();

		// Each address goes on its own line with a trailing newline; a null or empty list hides
		// the address row. Like the other rows below, bindData only hides rows and never shows
		// them again.
		List<String> benefit_address_arr = welfareData.getBenefit_address_arr();
		if(benefit_address_arr !=null && benefit_address_arr.size()>0){
			for(int i=0;i<benefit_address_arr.size();i++){
				sbBuilder.append(benefit_address_arr.get(i)+"\n");
			}
			activeAddress.setText(sbBuilder);
		}else {
			addressLayout.setVisibility(View.GONE);
		}

		groupDetailsBody.setText(welfareData.getDesc_content());

		// The end time is shown as a date only; an empty or invalid value shows "--".
		String startTime = welfareData.getEnd_time();
		if (!DateUtils.isEmptyOrInvalidDateTime(startTime))
		{
			String timeStr = DateUtils.formatDateOnly(startTime);
			activeTime.setText(timeStr);
		}else {
			activeTime.setText("--");
		}

		titleText.setText(welfareData.getTitle());

		// The time row is hidden when usable_time is null, and the detail block when desc_content
		// is null.
		if(welfareData.getUsable_time() == null){
			timeLayout.setVisibility(View.GONE);
		}

		if(welfareData.getDesc_content() == null){
			activeDetailLayout.setVisibility(View.GONE);
		}

		// The more-details button stays only when url_address is a web URL, which is what the
		// genduo_details_btn case in onClick opens.
		if(!ImageSaver.isWebUrl(welfareData.getUrl_address())){
			moreDetailsButton.setVisibility(View.GONE);
		}

		// Remaining count is max_nums parsed as an int minus num taken; e.g. "50" and 12 give
		// "还剩38份", while exactly zero switches to the sold-out text. A max_nums that is not an
		// integer makes parseInt throw.
		int i = Integer.parseInt(welfareData.getMax_nums()) - welfareData.getNum();
		if(i != 0){
			remainingText.setText("还剩" + i + "份");
		}else {
			remainingText.setText("已抢光");
		}

		//活动结束倒计时
		String over = welfareData.getOver();
		// If the tick chain is already running, the new endCountdown value is simply picked up on
		// its next tick; only a stopped chain is started again here.
		if (!TextUtils.isEmpty(over))
		{
			endCountdown = Long.valueOf(over);
			lastOver = endCountdown;
			if (!countdownRunning)
			{
				countdownRunning = true;
				countdownHandler.sendEmptyMessage(0);
			}
		}else {
			remainingTimeText.setText("已结束");
		}

		// sold_out equal to 1 wins over everything; otherwise is_released_to_user 0 enables the
		// free-claim button and any other value shows it as already claimed.
		if(welfareData.getSold_out() == 1){
			joinButton.setText("已抢光");
			joinButton.setEnabled(false);
		}else {
			if(welfareData.getIs_released_to_user() == 0){
				joinButton.setText("立刻免费领取");
				joinButton.setEnabled(true);
			}else {
				joinButton.setText("已领取");
				joinButton.setEnabled(false);
			}
		}
		groupDetailsText.setText(welfareData.getDesc_content());

		// Rebuilt on every bind so the join dialog always gets the flags of the data now shown.
		infoFlags = buildInfoFlags();
	}

	/**
	 * Must run after setContentView, because every lookup below needs the inflated layout; it also
	 * reads the id that loadWelfare posts.
	 */
	private void initViews()
	{
		titleText = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.left_btn);
		shareButton = (ImageButton) findViewById(R.id.my_welfare);
		typeText = (TextView) findViewById(R.id.type);
		priceText = (TextView) findViewById(R.id.price);
		prePriceText = (TextView) findViewById(R.id.pre_price);
		groupDetailsText = (TextView) findViewById(R.id.group_details);
		detailTitle = (TextView) findViewById(R.id.detail_title);
		titleTime = (TextView) findViewById(R.id.title_time);
		activeTime = (TextView) findViewById(R.id.active_time);
		titleAddress = (TextView) findViewById(R.id.title_address);
		activeAddress = (TextView) findViewById(R.id.active_address);
		titleEmploy = (TextView) findViewById(R.id.title_employ);
		employDetails = (TextView) findViewById(R.id.employ_details);
		floatingTitleView = (TextView) findViewById(R.id.title_floating);
		titleConsult = (TextView) findViewById(R.id.title_consult);
		phoneNumber = (TextView) findViewById(R.id.phone_number);
		remain = (TextView) findViewById(R.id.remain);
		groupDetailsBody = (TextView) findViewById(R.id.group_details_text);
		remainingText = (TextView) findViewById(R.id.remaining_text);
		timeText = (TextView) findViewById(R.id.time_text);
		remainingTimeText = (TextView) findViewById(R.id.remaining_time_text);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		retryButton = (Button) findViewById(R.id.retry);
		moreDetailsButton = (Button) findViewById(R.id.genduo_details_btn);
		moreDetailsText = (TextView) findViewById(R.id.genduo_details);
		timeLayout = (LinearLayout) findViewById(R.id.layout_time);
		addressLayout = (LinearLayout) findViewById(R.id.layout_address);
		consultLayout = (RelativeLayout) findViewById(R.id.layout_consult);
		floatingLayout = (LinearLayout) findViewById(R.id.layout_floating);
		activeDetailLayout = (LinearLayout) findViewById(R.id.active_detail_layout);
		joinButton = (Button) findViewById(R.id.join);
		callButton = (Button) findViewById(R.id.call);
		listView = (ListView) findViewById(R.id.listView);
		adImage = (ImageView) findViewById(R.id.ad_active);
		//商户信息
		merchantLayout = (LinearLayout) findViewById(R.id.active_merchant_layout);
		merchantButton = (LinearLayout) findViewById(R.id.active_merchant_btn);
		merchantActiveText = (TextView) findViewById(R.id.merchant_active_text);
		merchantIconLayout = (LinearLayout) findViewById(R.id.merchant_icon_ll);
		caseImage = (ImageView) findViewById(R.id.case_image);
		merchantTitleText = (TextView) findViewById(R.id.merchant_title_text);
		tagText1 = (TextView) findViewById(R.id.text1);
		tagText2 = (TextView) findViewById(R.id.text2);
		tagText3 = (TextView) findViewById(R.id.text3);
		merchantAddressText = (TextView) findViewById(R.id.merchant_address_text);
		//装修承包
		decorateLayout = (RelativeLayout) findViewById(R.id.decorate_contractor_layout);
		signNumTag = (TextView) findViewById(R.id.sign_num_tag);
		signNumText = (TextView) findViewById(R.id.sign_num_text);
		followNumText = (TextView) findViewById(R.id.follow_num_text);
		typeLabel = (TextView) findViewById(R.id.type_text);
		priceRmbText = (TextView) findViewById(R.id.price_rmb_text);
		yuanText = (TextView) findViewById(R.id.yuan);
		qiText = (TextView) findViewById(R.id.qi);
		//商品购买
		popularityLayout = (LinearLayout) findViewById(R.id.popularity_current_layout);
		popularityButtonLayout = (LinearLayout) findViewById(R.id.popularity_current_bth);
		popularitySkuText = (TextView) findViewById(R.id.popularity_sku_text);
		popularityIconLayout = (LinearLayout) findViewById(R.id.popularity_icon_ll);
		popularityImage = (ImageView) findViewById(R.id.popularity_image);
		popularityTitleText = (TextView) findViewById(R.id.popularity_title_text);
		popularityPriceText = (TextView) findViewById(R.id.popularity_current_price_text);
		popularityOriginalPriceText = (TextView) findViewById(R.id.popularity_original_price_text);
		//商户促销
		promoteLayout = (LinearLayout) findViewById(R.id.promote_sales_layout);
		promoteText = (TextView) findViewById(R.id.promote_sales_text);
		promoteImage = (ImageView) findViewById(R.id.promote_sales_image);
		promoteNameText = (TextView) findViewById(R.id.promote_sales_name_text);
		// The launching Intent must carry extras with the GWDatas_id. Both this call and finish()
		// dereference extras.
		extras = getIntent().getExtras();
		welfareId = extras.getString(GWDatas.GWDatas_id);
		infoAdapter = new SupplierGrouponAdapter(this);
		listView.setAdapter(infoAdapter);

		shareButton.setImageResource(R.drawable.ic_share);
		// Strikes through the previous price text.
		prePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		titleText.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);

		joinButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		moreDetailsText.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		moreDetailsButton.setOnClickListener(this);

		// A repeat limit of -1 makes the marquee run without end; the view must also be selected
		// for the marquee to scroll.
		titleText.setMarqueeRepeatLimit(-1);
		titleText.setHorizontallyScrolling(true);
		titleText.setFocusableInTouchMode(true);
		titleText.setSelected(true);
		ViewUtils.setSecondaryTypeface(new TextView[] { titleText, typeText, priceText, prePriceText,
				groupDetailsText, detailTitle, titleTime, activeTime, titleAddress, activeAddress,
				titleEmploy, employDetails, floatingTitleView, titleConsult, phoneNumber, remain,
				groupDetailsBody, remainingText, timeText, remainingTimeText, retryButton,
				moreDetailsButton, moreDetailsText,joinButton,callButton,
				merchantActiveText,merchantTitleText,tagText1,tagText2,tagText3,merchantAddressText,
				signNumTag,signNumText,followNumText,typeLabel,priceRmbText,yuanText,qiText,
				popularitySkuText,popularityTitleText,popularityPriceText,popularityOriginalPriceText,
				promoteNameText});
		// Retry hides the error view and restarts the whole chain, view-count update included.
		retryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				errorLayout.setVisibility(View.GONE);
				loadWelfare();
			}
		});

		// The list is made non-focusable so it cannot take focus.
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		listView.requestFocus();

		// One OptionDialog is shared by the three link prompts; the text passed in is what the
		// views hold at this point, before bindData writes group details.
		textLinkHelper = new OptionDialog(this);
		DeyiUtils.addLinkPrompt(this, textLinkHelper, typeText, typeText.getText().toString());
		DeyiUtils.addLinkPrompt(this, textLinkHelper, groupDetailsText,
			groupDetailsText.getText().toString());
		DeyiUtils.addLinkPrompt(this, textLinkHelper, employDetails,
				employDetails.getText().toString());
	}

	/**
	 * Called by JoinGroupDialog with the values the user entered; the loading view stays up until
	 * submitSignup's callback hides it.
	 */
	@Override
	public void onJoin(Bundle data)
	{
		loadingLayout.setVisibility(View.VISIBLE);
		submitSignup(data);
	}

	/**
	 * Sends the sign-up. submitting stays true until a reply arrives, the dialog is
	 * cancelled or the page finishes, and while it is true, taps on join are ignored.
	 */
	private void submitSignup(Bundle data)
	{
		// Set before the request goes out so a second tap on join is ignored until a reply, a
		// cancel or finish clears it.
		submitting = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("bid", welfareData.getId());
		if (App.userManager.isLoggedIn())
		{
			params.addBodyParameter("roleid", App.userManager.getRoleId());
			params.addBodyParameter("uid", App.userManager.getUid());
		}

		// With no Bundle only bid and, when logged in, roleid and uid are sent; otherwise the
		// dialog keys name, phone, address, area, time and dir map to the six info_ fields.
		if (data != null)
		{
			params.addBodyParameter("info_username", data.getString("name"));
			params.addBodyParameter("info_mobile", data.getString("phone"));
			params.addBodyParameter("info_address", data.getString("address"));
			params.addBodyParameter("info_area", data.getString("area"));
			params.addBodyParameter("info_plantime", data.getString("time"));
			params.addBodyParameter("info_station", data.getString("dir"));
		}
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.home.example/apiv1/benefit/signup",
			params, new RequestCallBack<String>()
			{
				@Override
				public void onSuccess(ResponseInfo<String> result)
				{
					loadingLayout.setVisibility(View.GONE);
					submitting = false;
					String msg = result.result;
					// Only a body of exactly "[1]" counts as success; any other body, a JSON
					// object included, shows the join_failed toast and leaves the button as it
					// was.
					if (msg.equals("[1]"))
					{
						joinButton.setText("已领取");
						joinButton.setEnabled(false);

						// The success dialog is built on first use and reused after that.
						if (successDialog == null)
						{
							successDialog = new JoinedDialog(WelfareDetailWhiteActivity.this,
								R.style.Dialog);
						}
						successDialog.show();
						// Makes finish return RESULT_OK to the caller.
						joined = true;
					}
					else
					{
						new MessageToast(WelfareDetailWhiteActivity.this, getResources()
								.getString(R.string.join_failed), Toast.LENGTH_LONG);
					}
				}

				@Override
				public void onFailure(HttpException response, String result)
				{
					loadingLayout.setVisibility(View.GONE);
					submitting = false;

					// A null result or text mentioning an unknown host or a time-out is treated as
					// a connection problem and skips parsing the error body.
					if (result == null || result.contains("java.net.UnknownHostException")
							|| result.contains("timed out"))
					{
						new MessageToast(WelfareDetailWhiteActivity.this,
							getResources().getString(R.string.failed_service_connect),
							Toast.LENGTH_LONG);
						return;
					}

					// Otherwise the error body is parsed as ErrorData and its message shown; any
					// exception here, including a missing error object, falls back to the
					// JSON-error toast.
					Gson parser = new Gson();
					Type type = new TypeToken<ErrorData>()
					{
					}.getType();
					try
					{
						ErrorData errorData = parser.fromJson(response.getResult(), type);
						new MessageToast(WelfareDetailWhiteActivity.this, errorData.error
								.getMessage(), Toast.LENGTH_LONG);

						//已抢光
						if(errorData.error.getMessage().contains("完")
								|| errorData.error.getMessage().contains("光")){
							// A message containing either of these two characters is treated as
							// sold out and disables the button.
							joinButton.setText("已抢空");
							joinButton.setEnabled(false);
						}

					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						new MessageToast(WelfareDetailWhiteActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				}
			});
	}

	/**
	 * The dialog was dismissed without joining, so join taps are accepted again.
	 */
	@Override
	public void onCancel()
	{
		submitting = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The inflated root is kept because the share popup is built and shown against it.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_welfare_detail, null);
		setContentView(rootView);
		// initViews must come first: loadWelfare needs welfareId and the loading view it sets up.
		initViews();
		loadWelfare();
	}


	/**
	 * Returns 0 when a cached copy exists but is older than 12 hours (bound, loading view left
	 * up), 1 when a fresh copy exists (bound, loading hidden), and 2 when nothing is cached. The
	 * only caller checks just for 2 and hides loading itself afterwards.
	 */
	private int loadFromCache()
	{
		loadingLayout.setVisibility(View.VISIBLE);
		// The cache key is the read URL plus "_read_id_" is not used; it is the URL followed by
		// "read_id_" and the welfare id, the same key loadDetail writes.
		GWDatas wd = (GWDatas) App.userManager.getObject(
			"https://api.home.example/apiv1/benefit/read_id_" + welfareId, gwType);
		this.welfareData = wd;
		if (wd != null)
		{
			bindData(welfareData);
			if (DateUtils.isOlderThanHours(welfareData.getTimeTag(), 12))
			{
				return 0;
			}
			loadingLayout.setVisibility(View.GONE);
			return 1;
		}
		return 2;
	}


	/**
	 * The detail request starts from the view-count callback, so the two requests run one after
	 * the other rather than together.
	 */
	private void loadWelfare() {
		loadingLayout.setVisibility(View.VISIBLE);
		//更新浏览数
		AppUtil.updateViewCount(this, "benefit", welfareId, new AppUtil.ResultCallback() {
			@Override
			public void onComplete() {
				loadingLayout.setVisibility(View.GONE);
				loadDetail();
			}
		});
	}

	/**
	 * Posts for the detail of welfareId, adding roleid and uid when logged in so the reply can
	 * reflect this user's claim state.
	 */
	private void loadDetail()
	{
		loadingLayout.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("bid", welfareId);
		if (App.userManager.isLoggedIn())
		{
			params.addBodyParameter("roleid", App.userManager.getRoleId());
			params.addBodyParameter("uid", App.userManager.getUid());
		}
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.home.example/apiv1/benefit/read",
                params, new RequestCallBack<String>()
		{
			// Parses the body and, when it parses, stamps it and stores it under the cache key; a
			// parse failure returns null, which onResult treats as bad data.
			@Override
			public Object parseResponse(ResponseInfo<String> result)
			{
				Type type = new TypeToken<GWDatas>()
				{
				}.getType();
				GWDatas featuredMerchants = null;
				try
				{
					featuredMerchants = DataUtil.fromJson(result.result, type);
					if (featuredMerchants != null)
					{
						// elapsedRealtime is the clock reading that loadFromCache later checks
						// against its 12-hour limit.
						featuredMerchants.setTimeTag(SystemClock.elapsedRealtime());
						App.userManager.setObject(
                                "https://api.home.example/apiv1/benefit/read_id_" + welfareId, featuredMerchants, type);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return featuredMerchants;
			}

			@Override
			public void onResult(Object result)
			{
				if (result != null)
				{
					welfareData = (GWDatas) result;
					bindData(welfareData);

					// Type picks the extra section: "0" none, "1" a promotion, "2" and "3" a
					// decorator or designer, "4" a supplier, "5" a goods item. Every branch except
					// "0" leaves the loading view up for its follow-up request to hide.
					String type = welfareData.getType();
					if (type != null)
					{
						if (type.equals("0"))
						{
							loadingLayout.setVisibility(View.GONE);
						}
						else if (type.equals("1"))
						{
							//促销活动
							promoteLayout.setVisibility(View.VISIBLE);
							loadGroupon();
						}
						else if (type.equals("2")||type.equals("3"))
						{
							//装修
							//商户信息
							merchantLayout.setVisibility(View.VISIBLE);
							decorateLayout.setVisibility(View.VISIBLE);

							loadDeployer();
						}
						else if (type.equals("4"))
						{
							//商户信息
							merchantLayout.setVisibility(View.VISIBLE);
							merchantAddressText.setVisibility(View.VISIBLE);

							loadSupplier();
						}
						else if (type.equals("5"))
						{
							//商品购买
							popularityLayout.setVisibility(View.VISIBLE);

							loadGoods();
						}
					}
				}
				else
				{
                    // A reply that did not parse closes the page and then shows the JSON-error
                    // toast.
                    finish();
					new MessageToast(WelfareDetailWhiteActivity.this,
							getResources().getString(R.string.failed_service_json_error),
                            Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onFailure(HttpException response, String result)
			{
				// Falls back to the cached copy; the error view appears only when nothing is
				// cached at all.
				if (loadFromCache() == 2)
				{
					errorLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					errorLayout.setVisibility(View.GONE);
				}
				loadingLayout.setVisibility(View.GONE);

				if (result == null || result.contains("java.net.UnknownHostException")
						|| result.contains("timed out"))
				{
					new MessageToast(WelfareDetailWhiteActivity.this, getResources()
							.getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
					return;
				}

				Gson parser = new Gson();
				Type type = new TypeToken<ErrorData>()
				{
				}.getType();
				try
				{
					ErrorData errorData = parser.fromJson(response.getResult(), type);

					new MessageToast(WelfareDetailWhiteActivity.this, errorData.error.getMessage(),
							Toast.LENGTH_LONG);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					new MessageToast(WelfareDetailWhiteActivity.this, getResources()
							.getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Fetches the linked groupon by typeid with version "2" and fills the promotion section.
	 */
	private void loadGroupon(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", welfareData.getTypeid());
		params.addBodyParameter("version", "2");
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.home.example/apiv1/groupon/read",
				params, new RequestCallBack<String>()
		{
			@Override
			public Object parseResponse(ResponseInfo<String> result)
			{
				Type type = new TypeToken<GWDatas>()
				{
				}.getType();
				GWDatas featuredMerchants = null;
				try
				{
					featuredMerchants = DataUtil.fromJson(result.result, type);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return featuredMerchants;
			}

			@Override
			public void onResult(Object result)
			{
				if (result != null)
				{
					final GWDatas groupon = (GWDatas) result;

					ImageLoader2.displayImage(promoteImage, groupon.getCover_img(), App.screenWidth);
					promoteNameText.setText(groupon.getTitle());

					//促销活动倒计时
					String over = groupon.getOver();
					if (!TextUtils.isEmpty(over))
					{
						// The promotion time is shown at once from the raw value, then kept up by
						// the shared tick chain, which is started here only if it had stopped.
						promoteCountdown = Long.valueOf(over);
						String text = DateUtils.formatCountdown(over,
                            WelfareDetailWhiteActivity.this);
						timeText.setText(text);
					}
					else
					{
						promoteCountdown = 0;
						timeText.setText("已结束");
					}
					if (!countdownRunning)
					{
						countdownRunning = true;
						countdownHandler.sendEmptyMessage(0);
					}

					// Tapping the promotion image opens ActiveDetailActivity for this groupon's
					// id.
					promoteImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent activeDetailIntent = new Intent(WelfareDetailWhiteActivity.this, ActiveDetailActivity.class);
							activeDetailIntent.putExtra(GWDatas.GWDatas_id, groupon.getId());
							startActivity(activeDetailIntent);
							overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
						}
					});
				}
				loadingLayout.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException response, String result)
			{
				loadingLayout.setVisibility(View.GONE);

					if (result == null || result.contains("java.net.UnknownHostException")
							|| result.contains("timed out"))
					{
						new MessageToast(WelfareDetailWhiteActivity.this,
								getResources().getString(R.string.failed_service_connect),
								Toast.LENGTH_LONG);
						return;
					}

					Gson parser = new Gson();
					Type type = new TypeToken<ErrorData>()
					{
					}.getType();
					try
					{
						ErrorData errorData = parser.fromJson(response.getResult(), type);

						new MessageToast(WelfareDetailWhiteActivity.this, errorData.error.getMessage(),
								Toast.LENGTH_LONG);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						new MessageToast(WelfareDetailWhiteActivity.this, getResources()
								.getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
			}
		});
	}

	/**
	 * Loads the decorator or designer linked by typeid; the typeid is sent as uid.
	 */
	private void loadDeployer(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",
			welfareData.getTypeid());

		String url = null;

		// Type "2" reads from the deployer endpoint and "3" from the designer endpoint; loadDetail
		// calls this only for those two types.
		if(welfareData.getType().equals("2")){
			url = "https://api.home.example/apiv1/roledeployer/read";
		}else if(welfareData.getType().equals("3")){
			url = "https://api.home.example/apiv1/roledesigner/read";
		}

		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url,	params, new RequestCallBack<String>()
		{
			@Override
			public Object parseResponse(ResponseInfo<String> result)
			{
				Type type = new TypeToken<MerchatDetailData.CompanyInfo>()
				{
				}.getType();
				MerchatDetailData.CompanyInfo merchat = null;
				try
				{
					merchat = DataUtil.fromJson(result.result, type);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return merchat;
			}

			@Override
			public void onResult(Object result)
			{
				if (result != null)
				{
					final MerchatDetailData.CompanyInfo company = (MerchatDetailData.CompanyInfo) result;

					ImageLoader2.displayImage(caseImage, company.getLogo());
					// Each tag is shown only when its flag is "1": online_pay drives tagText1,
					// is_welfare tagText2 and is_recommend tagText3.
					if (company.getOnline_pay().equals("1"))
					{
						tagText1.setVisibility(View.VISIBLE);
					}
					else
					{
						tagText1.setVisibility(View.GONE);
					}
					if (company.getIs_recommend().equals("1"))
					{
						tagText3.setVisibility(View.VISIBLE);
					}
					else
					{
						tagText3.setVisibility(View.GONE);
					}
					if (company.getIs_welfare().equals("1"))
					{
						tagText2.setVisibility(View.VISIBLE);
					}
					else
					{
						tagText2.setVisibility(View.GONE);
					}
					merchantTitleText.setText(company.getCompany_name());
					signNumText.setText(company.getOrder_nums()+"单");
					followNumText.setText(company.getViews()+"次");

					// Role "3" shows the raw price range with its own label and hides the unit
					// texts; role "2" keeps only the digits, e.g. "¥150" becomes "150", and shows
					// the unit texts. Any other role leaves the price views as they were.
					if (company.getRoleid().equals(String.valueOf(3)))
					{
						typeLabel.setText("签单价");
						priceRmbText.setText(company.getPrice_range());
						yuanText.setVisibility(View.GONE);
						qiText.setVisibility(View.GONE);
					}
					else if (company.getRoleid().equals(String.valueOf(2)))
					{
						typeLabel.setText("设计费");
						priceRmbText.setText(company.getPrice_range().replaceAll("[^0-9]", "")
							);
						yuanText.setVisibility(View.VISIBLE);
						qiText.setVisibility(View.VISIBLE);
					}

					// The merchant page gets uid and roleid only for roles "3" and "2"; for any
					// other role it is opened with no extras.
					merchantButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent merchantDetailIntent = new Intent(WelfareDetailWhiteActivity.this, MerchantMainDetailActivity.class);
							if (company.getRoleid().equals("3"))
							{
								merchantDetailIntent.putExtra("uid", company.getUid());
								merchantDetailIntent.putExtra("roleid", String.valueOf(3));
							}
							else if (company.getRoleid().equals("2"))
							{
								merchantDetailIntent.putExtra("uid", company.getUid());
								merchantDetailIntent.putExtra("roleid", String.valueOf(2));
							}
							startActivity(merchantDetailIntent);
							overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
						}
					});
				}
				loadingLayout.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException response, String result)
			{
				loadingLayout.setVisibility(View.GONE);

				if (result == null || result.contains("java.net.UnknownHostException")
						|| result.contains("timed out"))
				{
					new MessageToast(WelfareDetailWhiteActivity.this,
							getResources().getString(R.string.failed_service_connect),
							Toast.LENGTH_LONG);
					return;
				}

				Gson parser = new Gson();
				Type type = new TypeToken<ErrorData>()
				{
				}.getType();
				try
				{
					ErrorData errorData = parser.fromJson(response.getResult(), type);

					new MessageToast(WelfareDetailWhiteActivity.this,
							errorData.error.getMessage(), Toast.LENGTH_LONG);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					new MessageToast(WelfareDetailWhiteActivity.this, getResources()
							.getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Loads the supplier linked by typeid and fills the name and address in the merchant section.
	 */
	private void loadSupplier(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", welfareData.getTypeid());

		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.home.example/apiv1/mall-suppliers/read",
				params, new RequestCallBack<String>()
		{
			@Override
			public Object parseResponse(ResponseInfo<String> result)
			{
				Type type = new TypeToken<GoodsMerchantDetailData>()
				{
				}.getType();
				GoodsMerchantDetailData merchants = null;
				try
				{
					merchants = DataUtil.fromJson(result.result, type);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return merchants;
			}

			@Override
			public void onResult(Object result)
			{
				if (result != null)
				{
					final GoodsMerchantDetailData merchant = (GoodsMerchantDetailData) result;

					ImageLoader2.displayImage(caseImage, merchant.getLogo());
					merchantTitleText.setText(merchant.getSupplier_name());
					merchantAddressText.setText(merchant.getAddress());
					// Tapping opens the supplier's page, keyed by its id under goodsMerchant_id.
					merchantButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent merchantDetailIntent = new Intent(WelfareDetailWhiteActivity.this, MerchantDetailActivity.class);
							merchantDetailIntent.putExtra("goodsMerchant_id", merchant.getId());
							startActivity(merchantDetailIntent);
							overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
						}
					});
				}
				loadingLayout.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException response, String result)
			{
				loadingLayout.setVisibility(View.GONE);

				if (result == null || result.contains("java.net.UnknownHostException")
						|| result.contains("timed out"))
				{
					new MessageToast(WelfareDetailWhiteActivity.this,
							getResources().getString(R.string.failed_service_connect),
							Toast.LENGTH_LONG);
					return;
				}

				Gson parser = new Gson();
				Type type = new TypeToken<ErrorData>()
				{
				}.getType();
				try
				{
					ErrorData errorData = parser.fromJson(response.getResult(), type);

					new MessageToast(WelfareDetailWhiteActivity.this,
							errorData.error.getMessage(), Toast.LENGTH_LONG);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					new MessageToast(WelfareDetailWhiteActivity.this, getResources()
							.getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Loads the goods item linked by typeid with version "2" and fills the product section.
	 */
	private void loadGoods(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("id",
			welfareData.getTypeid());
		params.addBodyParameter("version", "2");

		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.home.example/apiv1/mall-goods/read",
				params, new RequestCallBack<String>()
				{
					@Override
					public Object parseResponse(ResponseInfo<String> result)
					{
						Type type = new TypeToken<DiscountGoods>()
						{
						}.getType();
						DiscountGoods goods = null;
						try
						{
							goods = DataUtil.fromJson(result.result, type);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						return goods;
					}

					@Override
					public void onResult(Object result)
					{
						if (result != null)
						{
							final DiscountGoods goods = (DiscountGoods) result;

							ImageLoader2.displayImage(popularityImage, goods.getGoods_img());
							popularityTitleText.setText(goods.getGoods_name());
							popularityPriceText.setText(goods.getSelling_price());
							// The original price is prefixed with the full-width yuan sign; the
							// selling price is shown as received.
							popularityOriginalPriceText.setText("\uffe5"+goods.getCost_price());

							popularityButtonLayout.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
                                    // Asks ActivityStack to finish GoodsDetailsActivity instances
                                    // before a new one is started for this item.
                                    ActivityStack.getInstance().finishActivitiesByClass(GoodsDetailsActivity.class);

									Intent goodsDetailIntent = new Intent(WelfareDetailWhiteActivity.this, GoodsDetailsActivity.class);
									goodsDetailIntent.putExtra("DiscountGoods_id", goods.getId());
									startActivity(goodsDetailIntent);
									overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
								}
							});
						}
                        loadingLayout.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException response, String result)
					{
						loadingLayout.setVisibility(View.GONE);

						if (result == null || result.contains("java.net.UnknownHostException")
								|| result.contains("timed out"))
						{
							new MessageToast(WelfareDetailWhiteActivity.this,
									getResources().getString(R.string.failed_service_connect),
									Toast.LENGTH_LONG);
							return;
						}

						Gson parser = new Gson();
						Type type = new TypeToken<ErrorData>()
						{
						}.getType();
						try
						{
							ErrorData errorData = parser.fromJson(response.getResult(), type);

							new MessageToast(WelfareDetailWhiteActivity.this,
									errorData.error.getMessage(), Toast.LENGTH_LONG);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							new MessageToast(WelfareDetailWhiteActivity.this, getResources()
									.getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
						}
					}
				});
	}

	/**
	 * A new intent reloads only when it carries a non-empty id that differs from the one shown;
	 * extras is replaced too, so finish returns the new extras.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			String newId = extras.getString(GWDatas.GWDatas_id);
			if (!TextUtils.isEmpty(newId) && !newId.equals(welfareId))
			{
				this.extras = extras;
				welfareId = newId;
				loadWelfare();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		visible = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		visible = false;
	}


	/**
	 * Sets finishing first so the tick chain stops on its next message, and returns the extras as
	 * a result only after a successful join.
	 */
	public void finish()
	{
		finishing = true;
		if (joined)
		{
			Intent intent = new Intent();
			intent.putExtras(extras);
			setResult(RESULT_OK, intent);
		}

		super.finish();
		submitting = false;
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	/**
	 * Drops any pending tick and stops the text animation so no callback runs against a destroyed
	 * page.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		TextHeightAnimator.stopAnimation();
		countdownHandler.removeCallbacksAndMessages(null);
		countdownRunning = false;
	}


	public String getSource()
	{
		return source;
	}

	//添加链接打开提示
	private OptionDialog textLinkHelper;

	/**
	 * Join needs a login and opens LoginActivity otherwise; it ignores taps while a sign-up is
	 * pending or before data has loaded.
	 */
	@Override public void onClick(View view) {
		switch (view.getId()) {
			// This button is hidden by bindData unless url_address is a web URL.
			case R.id.genduo_details_btn:
				DeyiUtils.openWebPage(this, welfareData.getUrl_address(),
						"更多详情", false);
				break;

			case R.id.join:
				if (App.userManager.isLoggedIn()) {
					if (submitting) {
						return;
					}

					if (welfareData == null) {
						return;
					}
					JoinGroupDialog dialog = new JoinGroupDialog(this, true,
							this, welfareData.getTitle(), welfareData.getInfo_station_config(),
							infoFlags);
					dialog.show();
				}
				else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				}
				break;
			case R.id.my_welfare:
				if (welfareData == null) {
					new MessageToast(this, "无法连接服务器", Toast.LENGTH_SHORT);
					return;
				}

				// ShareAction and the popup are each built on first use and reused; sharing needs
				// loaded data for its cover image and title.
				if (shareAction == null) {
					shareAction = new ShareAction(this);
				}
				if (shareHelper == null) {
					shareHelper = new SharePopupWindow(this, shareAction, rootView);
				}
				shareHelper.share(rootView, welfareData.getCover_img(),
						null, null, null, welfareId, null, welfareData.getTitle(),
						12);
				break;
			case R.id.left_btn:
				finish();
				break;

			case R.id.call:
				if (welfareData == null) {
					return;
				}
				// The item's own mobile number is used when present; an empty or null one falls
				// back to App.servicePhone.
				String phone = welfareData.getMobile();
				if (TextUtils.isEmpty(phone)) {
					phone = App.servicePhone;
				}
				callPhone(phone);
				break;
			default:
				break;
		}
	}

}
