/*
 * Shows a payment confirmation for one account record passed in the launching intent: an HTML
 * summary naming the payee and progress stage, and a stage icon chosen by role. The next button
 * starts PaymentActivity with a project payment built from the record's transaction id and charge
 * amount. The check button opens the related case detail by order id. Any result returned to this
 * screen is passed straight back to its caller, and the screen then closes.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.AccountData;
import com.mivara.deyijia.data.out.DataPay;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ViewUtils;

/**
 * Html.fromHtml(String) is deprecated; the suppression covers its use in bindData.
 */
@SuppressWarnings("deprecation")
public class PaymentConfirmActivity extends BaseActivity implements
		OnClickListener {

	private Button nextButton;
	private Button checkButton;
	private ImageView backButton;
	private TextView titleView;
	private ImageView progressImage;
	private TextView noticeView;
	private TextView contentView;
	/** 账户流水数据 */
	private AccountData accountData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_confirm_activity);
		initViews();
		// bindData must follow initViews because it writes into progressImage and contentView.
		bindData();
	}
	/** roleid 为 3 时的进度图标 */
	private int[] stateIconsA = {
			R.drawable.icon_state_big1,
			R.drawable.icon_state_big2,
			R.drawable.icon_state_big3,
			R.drawable.icon_state_big4,
			R.drawable.icon_state_big9,

	};

	/** 其他角色的进度图标 */
	private int[] stateIconsB = {
			R.drawable.icon_state_big1,
			R.drawable.icon_state_big7,
			R.drawable.icon_state_big5,
			R.drawable.icon_state_big8

	};

	private void bindData() {
		// The data extra is required, since every later line in this method reads from it.
		accountData = (AccountData) getIntent()
				.getSerializableExtra("data");
		// pay_info takes four arguments: the payee name wrapped in a colored font tag, the
		// progress name and two HTML line breaks, which is why the text is parsed as HTML below.
		String content = getResources().getString(R.string.pay_info,
				"<font color=\"#ff7864\">"
						+ accountData.getIncoming_username()
						+ "</font>", accountData.getProgress_name(),
				"<br><br>", "<br><br>");
		// Role id 3 picks from the five-icon set and any other role from the four-icon set;
		// progress_id is 1-based, so progress 2 maps to index 1, and it must stay within 1-5 or
		// 1-4 respectively.
		if(accountData.getRoleid().equals(String.valueOf(3))){
			progressImage
					.setBackgroundResource(stateIconsA[Integer.parseInt(accountData
											.getProgress_id()) - 1]);
		}else{		progressImage
					.setBackgroundResource(stateIconsB[Integer.parseInt(accountData
											.getProgress_id()) - 1]);}
		contentView.setText(Html.fromHtml(content));
	}


	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		noticeView = (TextView) findViewById(R.id.notice);
		nextButton = (Button) findViewById(R.id.next);
		checkButton = (Button) findViewById(R.id.check);
		progressImage = (ImageView) findViewById(R.id.progress_image);
		ViewUtils.setSecondaryTypeface(titleView, contentView,
				noticeView, nextButton, checkButton);

		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.payment);
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		checkButton.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani,
				R.anim.slide_out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands any result, including a cancellation, back to the caller and closes, so returning
		// from payment also leaves this confirmation screen.
		setResult(resultCode);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			// Do not open a second PaymentActivity if one is already in the activity stack;
			// request code 37 brings its result back through onActivityResult.
			if (!ActivityStack.getInstance().containsActivity(
					PaymentActivity.class)) {
				Intent intent = new Intent(this,
						PaymentActivity.class);
				intent.putExtra("pay_data", DataPay.newProjectPay(
						accountData.getTrans_id(),
						accountData.getCharge_amount()));
				startActivityForResult(intent, 37);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.no_ani);
			}
			break;
		case R.id.check:
			if (!ActivityStack.getInstance().containsActivity(
					CaseLiveDetailActivity.class)) {
				Intent intent = new Intent(this,
						CaseLiveDetailActivity.class);
				intent.putExtra("CompanyLiveCase_order_id",
						accountData.getOrder_id());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.no_ani);
			}
			break;
		}
	}

}
