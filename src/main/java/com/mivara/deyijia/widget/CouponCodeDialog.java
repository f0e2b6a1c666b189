/*
 * Shows a non-cancelable dialog that takes a typed code and posts it to one of two endpoints,
 * chosen by the type given at construction. The confirm button is enabled only while the input is
 * non-empty. While a request runs, a spinning image replaces the input and further confirm taps
 * are ignored. The response body decides the success flag, and every dismiss, including the cancel
 * button, reports that flag to the optional ResultCallback. For a type other than "1" or "2",
 * setCouponSerial and setSupplierId supply the posted values and should be called before the user
 * confirms.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class CouponCodeDialog extends Dialog implements TextWatcher {

	private ImageView cancelButton;
	private EditText couponInput;
	private Button confirmButton;
	private TextView titleView;
	private Context context;
	private ImageView loadingView;
	private String couponSerial;
	private String supplierId;
	private ResultCallback resultListener;
	/**
	 * Selects the request in submitCode: "1" confirms an order, "2" verifies a coupon whose serial
	 * is targetId, and any other value, including null, uses the setter-supplied fields.
	 */
	private String type;
	private String targetId;
	/**
	 * Set to true only when the server answers "[1]"; dismiss reads it to pick which callback to
	 * fire.
	 */
	private boolean success;
	
	/**
	 * Leaves type and targetId null, so submitCode always takes its last branch and relies on the
	 * two setters.
	 */
	public CouponCodeDialog(Context context) {
		super(context, R.style.Dialog);
		setCancelable(false);
		this.context = context;
	}
	
	public CouponCodeDialog(Context context, String type, String targetId) {
		super(context, R.style.Dialog);
		setCancelable(false);
		this.context = context;
		this.type = type;
		this.targetId = targetId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_popwindow);
		
		titleView = (TextView) findViewById(R.id.title);
		couponInput = (EditText) findViewById(R.id.coupon_number);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (ImageView) findViewById(R.id.btn_cancel);
		// Starts disabled because the field is empty, and afterTextChanged keeps it in step with
		// the text length.
		confirmButton.setEnabled(false);
		loadingView = (ImageView) findViewById(R.id.loading);
		
		ViewUtils.setSecondaryTypeface(new TextView[]{titleView, couponInput, confirmButton});
		couponInput.addTextChangedListener(this);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible spinner means a request is still pending, so this blocks duplicate
				// submissions.
				if (loadingView.isShown()) {
					return;
				}
				submitCode();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling always reports failure, even if a request was about to succeed, and
				// aborts any pending request before closing.
				success = false;
				if (loadingView.isShown()) {
					BaseApplication.httpUtils.cancelRequests(context);
				}
				dismiss();
			}
		});
	}
	
	private void submitCode() {
		// The spinner takes the input's place until onFailure or onResult restores the input.
		couponInput.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.updating);
		loadingView.startAnimation(animation);
		RequestParams params = new RequestParams();
		String code = couponInput.getText().toString();
		String url;
		// For example, type "1" with targetId "42" and code "123" posts order_id=42 and
		// confirm_code=123 to the order-confirmation URL.
		if ("1".equals(type)) {
			params.addBodyParameter("receipt_from", "app");
			params.addBodyParameter("order_id", targetId);
			params.addBodyParameter("confirm_code", code);
			url = "https://api.example/apiv1/mall-orders/confirmOrder";
		} else {
			if ("2".equals(type)) {
				params.addBodyParameter("coupon_serial", targetId);
				params.addBodyParameter("verify_code", code);
			} else {
				// supplierId and couponSerial stay null here unless their setters were called.
				params.addBodyParameter("verify_code", code);
				params.addBodyParameter("supplier_id", supplierId);
				params.addBodyParameter("from", "app");
				params.addBodyParameter("coupon_serial", couponSerial);
			}
			url = "https://api.example/apiv1/cash-coupon-records/use";

		}
		
		// The dialog's context is passed so the cancel button can abort this request through
		// cancelRequests.
		BaseApplication.httpUtils.send(context,
                HttpRequest.HttpMethod.POST,
                url,
                params, 
                new RequestCallBack<String>() {
	
			@Override
			public void onFailure(HttpException response, String e) {
				couponInput.setVisibility(View.VISIBLE);
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);
				// A null message, an unknown host or a timeout is treated as a connection failure,
				// and the dialog stays open for a retry.
				if (e == null || e.contains("java.net.UnknownHostException") || e.contains("timed out")) {
					new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), 
							Toast.LENGTH_SHORT);
					return;
				} else {
					Gson gson = new Gson();
					// This local variable shadows the type field inside the callback.
					Type type = new TypeToken<ErrorData>(){}.getType();
					try {
						// Any parse error or missing error object falls into the catch and shows
						// the generic JSON-error message.
						ErrorData error = gson.fromJson(response.getResult(), type);
						new MessageToast(context, error.error.getMessage(), Toast.LENGTH_SHORT);
					} catch (Exception ex) {
						ex.printStackTrace();
						new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error),
								Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> response) {
				// 服务器返回 [1] 表示提交成功
				if (response.result.equals("[1]")) {
					return true;
				}
				// Any body other than exactly "[1]" counts as a rejected code.
				return false;
			}

			@Override
			public void onResult(Object object) {
				couponInput.setVisibility(View.VISIBLE);
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);
				if ((Boolean) object) {
					// success is set before dismiss so that dismiss calls onSuccess rather than
					// onFailure.
					success = true;
					dismiss();
				} else {
					success = false;
					// The dialog stays open after a rejection so the user can edit the code and
					// try again.
					new MessageToast(context, "提交失败，服务器错误", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// For example, deleting the last character gives length 0 and disables confirm again.
		if (s.length() > 0) {
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setEnabled(false);
		}
	}
	
	public void setCouponSerial(String couponSerial) {
		this.couponSerial = couponSerial;
	}
	
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	
	/**
	 * Closes the window first, then notifies the listener, then hides the keyboard, so the
	 * listener runs once per dismiss call.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (resultListener != null) {
			if (success) {
				resultListener.onSuccess();
			} else {
				resultListener.onFailure();
			}
		}
		
		hideKeyboard();
		System.out.println("isShowing=" + isShowing());	
	}
	
	public void setResultListener(ResultCallback listener) {
		this.resultListener = listener;
	}
	
	public interface ResultCallback  {
		public void onSuccess();
		public void onFailure();
	}
	
	/**
	 * Does nothing when no view in the dialog currently has focus.
	 */
	protected void hideKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
