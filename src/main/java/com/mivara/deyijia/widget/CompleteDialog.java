/*
 * Builds its own layout in code: a line of text and two equal-width buttons. Callers set the order
 * id, stage, company name and auto-finish time through the setters before show, which rebuilds the
 * text from them each time. Confirm sends a POST with the order id and the current user's role id
 * and uid; while it runs, busy makes both buttons ignore taps. A successful reply closes the
 * dialog and calls refreshAfterDialog(true); a failed one keeps it open for another try.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseApplication;

/**
 * Asks the owner to confirm that the design (stage 2) or construction (stage 3) order of their
 * home is finished. Confirming posts order/finishorder for the order id; a finished order makes
 * the listener refresh the home record. Until the owner confirms, the order closes by itself at
 * the auto-finish time.
 */
public class CompleteDialog extends Dialog implements View.OnClickListener {

	public interface CompleteListener {
		void refreshAfterDialog(boolean ifSucceed);
	}

	private final Context context;
	private final CompleteListener listener;
	private String autoFinishTime;
	private String companyName;
	private int stage;
	private String orderId;

	private TextView contentView;
	private TextView cancelView;
	private TextView confirmView;
	/**
	 * True from the moment the request is sent until either of its callbacks runs.
	 */
	private boolean busy;

	public CompleteDialog(Context context, int theme, CompleteListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	public void setAutoFinishTime(String autoFinishTime) {
		this.autoFinishTime = autoFinishTime;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 16dp converted to pixels for the padding; at a density of 2.0 this is 32.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		contentView = new TextView(context);
		contentView.setTextColor(Color.DKGRAY);
		root.addView(contentView);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setPadding(0, pad, 0, 0);
		cancelView = makeButton("取消", Color.GRAY);
		confirmView = makeButton("确认完工", context.getResources().getColor(R.color.orange1));
		// A width of 0 with weight 1 on each button splits the row in half between them.
		buttons.addView(cancelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(confirmView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}

	private TextView makeButton(String text, int color) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(color);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return button;
	}

	@Override
	public void show() {
		// super.show comes first because Dialog.show runs onCreate on the first call, which
		// creates contentView before it is written below.
		super.show();
		// The fields may change between shows, so the text is built each time.
		StringBuilder text = new StringBuilder();
		// Any stage other than 3 reads as design. Example: stage 3 with company "A" gives
		// "施工方A已申请完工，请确认。"; an empty company name drops the "方" part.
		text.append(stage == 3 ? "施工" : "设计");
		if (!TextUtils.isEmpty(companyName)) {
			text.append("方").append(companyName);
		}
		text.append("已申请完工，请确认。");
		if (!TextUtils.isEmpty(autoFinishTime)) {
			text.append("\n未确认将于").append(autoFinishTime).append("自动完成。");
		}
		contentView.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Taps on either button, cancel included, are dropped while a request is pending.
		if (busy) {
			return;
		}
		if (v == cancelView) {
			dismiss();
		} else if (v == confirmView) {
			finishOrder();
		}
	}

	private void finishOrder() {
		busy = true;
		confirmView.setText("提交中…");
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", orderId);
		// The role id and uid come from the logged-in user at the moment of the tap.
		params.addBodyParameter("roleid", App.userManager.getRoleId());
		params.addBodyParameter("uid", App.userManager.getUid());
		BaseApplication.httpUtils.send(context, HttpRequest.HttpMethod.POST, "https://shop.example/apiv1/order/finishorder", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Any reply that reaches onSuccess counts as finished, because the body is
						// not read. busy and the button text are reset before dismiss, so a later
						// show starts fresh.
						busy = false;
						confirmView.setText("确认完工");
						dismiss();
						if (listener != null) {
							listener.refreshAfterDialog(true);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The dialog stays open with busy cleared, so the owner can tap confirm
						// again; msg is not shown, only the connection-failure string.
						busy = false;
						confirmView.setText("确认完工");
						new MessageToast(context, context.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
					}
				});
	}
}
