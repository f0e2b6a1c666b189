/*
 * Shows a "微信管家" page with two QR-code images; long-pressing either one opens a reusable option
 * dialog whose "保存到相册" choice saves that image's drawable under a fixed name through ImageSaver.
 * initViews binds the views, sets the title and back button and applies bold or secondary fonts,
 * and finish adds a slide-out animation to every exit.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.util.ImageSaver;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.OptionDialog;

/**
 * 微信管家
 */

public class WeixinStewardActivity extends BaseActivity {
	private TextView tv_long;
	private TextView tv2_long;
	private TextView tv1;
	private ImageView iv1;//微信二维码
	private TextView tv2;
	private TextView tv3;
	private ImageView iv2;
	private TextView tv4;
	private ImageView iv3;//公众号二维码
	private TextView tv5;
	private TextView tv6;
	private RelativeLayout rl;
	private TextView tv7;
	private LinearLayout ll1;
	private TextView tv8;
	private TextView tv9;
	private TextView tv10;
	private TextView tv11;
	private ImageView iv4;


	private TextView title;

	private ImageButton img_back;

	/**
	 * Every exit, including the back button, plays no_ani for the incoming screen and slides this
	 * one out to the right.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	private void initViews() {
		title= (TextView) findViewById(R.id.title);
		img_back= (ImageButton) findViewById(R.id.img_back);
		tv_long= (TextView) findViewById(R.id.tv_long);
		tv2_long= (TextView) findViewById(R.id.tv2_long);
		tv1= (TextView) findViewById(R.id.tv1);
		iv1= (ImageView) findViewById(R.id.iv1);
		tv2= (TextView) findViewById(R.id.tv2);
		tv3= (TextView) findViewById(R.id.tv3);
		iv2= (ImageView) findViewById(R.id.iv2);
		tv4= (TextView) findViewById(R.id.tv4);
		iv3= (ImageView) findViewById(R.id.iv3);
		tv5= (TextView) findViewById(R.id.tv5);
		tv6= (TextView) findViewById(R.id.tv6);
		rl= (RelativeLayout) findViewById(R.id.rl);
		tv7= (TextView) findViewById(R.id.tv7);
		ll1= (LinearLayout) findViewById(R.id.ll1);
		tv8= (TextView) findViewById(R.id.tv8);
		tv9= (TextView) findViewById(R.id.tv9);
		tv10= (TextView) findViewById(R.id.tv10);
		tv11= (TextView) findViewById(R.id.tv11);
		iv4= (ImageView) findViewById(R.id.iv4);

		title.setText("微信管家");

		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		title.setVisibility(View.VISIBLE);
		img_back.setVisibility(View.VISIBLE);
		// Long-pressing the first image saves img_gangzi_qr_code_bg as "steward_account";
		// returning true consumes the press so no click follows.
		iv1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				showQrCodeMenu(R.drawable.img_gangzi_qr_code_bg,"steward_account");
				return true;
			}
		});

		// The second image saves img_deyi_qr_code_bg as "public_account".
		iv3.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				showQrCodeMenu(R.drawable.img_deyi_qr_code_bg,"public_account");
				return true;
			}
		});

		ViewUtils.setBoldText(
				new TextView[]{
						tv1,
						tv4,
						tv7
				}
		);
		ViewUtils.setSecondaryTypeface(
				new TextView[]{
						tv_long,
						tv2_long,
						tv2,
						tv3,
						tv5,
						tv6,
						tv8,
						tv9,
						tv10,
						tv11,
						title,

				}
		);
	}


	/**
	 * Created on the first long press and reused afterwards.
	 */
	private OptionDialog optionDialog;

	// 长按二维码弹出"保存到相册"菜单
	private void showQrCodeMenu(final  int qrCodeResId,final String name) {
		if (optionDialog == null) {
			optionDialog = new OptionDialog(this);
			optionDialog.setCanceledOnTouchOutside(true);
		}
		// The listener is replaced on every call so it captures the drawable and name of the image
		// just pressed; this happens before the isShowing check.
		optionDialog.setClickListener(new OptionDialog.OnOptionClickListener() {

			@Override
			public void onOptionClick(OptionDialog dialog, View view,
									  String optionName) {

				// The match is on the option text, so it must stay identical to the label passed
				// to setOptions below; either option dismisses the dialog.
				if (optionName.equals("保存到相册")) {
					ImageSaver.saveResourceImage(WeixinStewardActivity.this,qrCodeResId,name);
				}
				dialog.dismiss();
			}
		});
		if (optionDialog.isShowing())
			return;
		optionDialog.setOptions(1, "保存到相册", "取消");
		optionDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_steward);
		initViews();
	}

}
