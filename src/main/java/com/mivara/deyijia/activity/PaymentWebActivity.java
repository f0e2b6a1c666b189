/*
 * Hosts a third-party payment page in a WebView added at runtime. The first load POSTs the params
 * extra to the url extra; later links go to the CMB keyboard handler or are reloaded by GET. A
 * page start at the okok URL marks the payment as successful and closes the screen. Each finish
 * relaunches ReChargeActivity or PaymentActivity, chosen by the data type extra, with a paySuccess
 * or a toCheck flag. Back walks web history before leaving, and certificate errors stop loading.
 */
package com.mivara.deyijia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cmb.pb.util.CMBKeyboardFunc;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.frame.util.HttpUtilsEx;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageSaver;
import com.mivara.deyijia.util.NetworkUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.DyjWebView;
import com.mivara.deyijia.widget.MessageToast;

/**
 * 第三方支付
 * 
 */
public class PaymentWebActivity extends BaseActivity implements
		OnClickListener {
	/** 充值 */
	public static final int TYPE_RECHARGE = 1;
	/**
	 * 支付
	 */
	public static final int TYPE_PAYMENT = 2;
	/**
	 * 提交的URL
	 */
	public static final String EXTRA_URL = "url";
	/**
	 * 数据类型
	 */
	public static final String EXTRA_DATA_TYPE = "data_type";

	public static final String EXTRA_PARAMS = "params";

	public static final String EXTRA_TITLE = "title";

	/**
	 * Extra key for the URL whose page start means the payment succeeded.
	 */
	public static final String EXTRA_OK_URL = "okok";
	private ProgressBar progressBar;
	private LinearLayout webContainer;

	private View noDataView;

	private DyjWebView webView;

	private String url;
	private String params;
	private String okUrl;
	private int dataType;

	private ImageButton backButton;
	private TextView titleView;
	/** 关闭按钮 */
	private TextView closeView;
	private TextView contentTextView;

	private ImageView firstImageView;
	private ImageView secondImageView;
	private ImageView thirdImageView;

	private View layoutView;
	/**
	 * Outcome codes for payResult; it starts as unknown, and loading okUrl is what sets success.
	 */
	private final int RESULT_SUCCESS = 1;
	private final int RESULT_FAILURE = -1;
	private final int RESULT_UNKNOWN = -2;
	private int payResult = RESULT_UNKNOWN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		layoutView = inflater.inflate(
				R.layout.webview_activity, null);
		setContentView(layoutView);
		initViews();
	}

	private void initViews() {
		// Reads the literal url key, the same value as EXTRA_URL.
		url = getIntent().getStringExtra("url");
		params = getIntent().getStringExtra(EXTRA_PARAMS);
		okUrl = getIntent().getStringExtra(EXTRA_OK_URL);
		// A missing data type defaults to 0, which makes initViews close the screen below.
		dataType = getIntent().getIntExtra(EXTRA_DATA_TYPE, 0);
		webContainer = (LinearLayout) findViewById(R.id.webview_content);
		backButton = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		closeView = (TextView) findViewById(R.id.close);
		titleView.setVisibility(View.VISIBLE);
		closeView.setVisibility(View.VISIBLE);
		contentTextView = (TextView) findViewById(R.id.web_content_tv);
		ViewUtils.setSecondaryTypeface(titleView, closeView,
				contentTextView);
		// 获取传来的title值
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setText("链接");
		}

		progressBar = (ProgressBar) findViewById(R.id.webview_pb);
		progressBar.setMax(100);
		noDataView = findViewById(R.id.no_data);
		WindowManager wm = (WindowManager) PaymentWebActivity.this
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		// Registered before the DyjWebView is created and cleared again in onDestroy.
		DyjWebView.setConfigCallback(wm);
		webView = new DyjWebView(PaymentWebActivity.this);
		// This local params holds layout params and shadows the params field; loadPage uses
		// this.params for the POST body.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webContainer.addView(webView, params);

		backButton.setVisibility(View.VISIBLE);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAppCacheEnabled(true);
		String extraAgent = HttpUtilsEx
				.getUserAgent(webSettings);
		webSettings.setUserAgentString(extraAgent);
		webView.setWebChromeClient(new PaymentChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Checked at page start, so the success page need not finish loading; finish then
				// relaunches the caller screen with paySuccess true.
				if (okUrl.equals(url)) {
					payResult = RESULT_SUCCESS;
					finish();
				} else {
					// Otherwise, if the URL maps to an app screen not already on the stack, open
					// it and close; that finish still runs the override below, so the payment or
					// recharge screen is also started, with toCheck set.
					Intent intent = AppUtil.buildFormIntent(
							PaymentWebActivity.this, url);
					if (intent != null && !ActivityStack.getInstance()
							.containsActivity(intent.getComponent().getClass())) {
						PaymentWebActivity.this.startActivity(intent);
						PaymentWebActivity.this.finish();
						PaymentWebActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Cancelling leaves the page unloaded and gives the user no prompt to proceed.
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书校验失败时不继续加载
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				// Always returns true, so the WebView never follows a link itself: the CMB
				// keyboard helper gets the URL first, and if it does not handle it the URL is
				// checked and loaded by GET; an exception is only logged and the link is dropped.
				CMBKeyboardFunc keyboard;
				try {
					keyboard = new CMBKeyboardFunc(PaymentWebActivity.this);
					if (!keyboard.HandleUrlCall(webView, url)) {
						loadPage(url, true, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		backButton.setOnClickListener(this);
		closeView.setOnClickListener(this);

		// Type 0 means the extra was missing; finish then has no caller to relaunch and simply
		// closes.
		if (dataType == 0) {
			new MessageToast(PaymentWebActivity.this,
					getString(R.string.unkonw_type),
					Toast.LENGTH_SHORT);
			finish();
			return;
		}
		String url = this.url;
		if (url == null) {
			new MessageToast(PaymentWebActivity.this,
					getString(R.string.url_null),
					Toast.LENGTH_SHORT);
			finish();
			return;
		} else {
			// Only this first load is a POST with the params body.
			loadPage(url, true, true);
		}
	}

	/**
	 * 
	 * @param url
	 * @param isCK
	 *            是否先检查链接
	 * @param isPost
	 */
	private void loadPage(final String url, boolean isCK,
			boolean isPost) {
		// With checking on, a URL that openUrl handles stops here, a blank one shows the no-data
		// view, and a non-web one is shown as plain text instead of being loaded.
		if (isCK) {
			if (DeyiUtils.openUrl(this, url, false,
					false)) {// 过滤新链接
				return;
			} else {
				if (url == null || url.trim().equals("")) {// 过滤显示有问题的界面
					noDataView.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					return;
				}
				if (!ImageSaver.isWebUrl(url)) {// 过滤非WEB项目
					contentTextView.setVisibility(View.VISIBLE);
					contentTextView.setText(url);
					return;
				}
			}
		}

		// 检查网络
		if (NetworkUtils.getNetworkType(this) > 0) {// 有网络
			noDataView.setVisibility(View.GONE);
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
			if (isPost) {
				// getBytes encodes the form body in the platform default charset; the params field
				// must be non-null here.
				webView.postUrl(url, this.params.getBytes());
			} else {
				webView.loadUrl(url);
			}
		} else {// 没有网络
			noDataView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Links page events to the native UI: alerts are accepted silently, progress drives the bar,
	 * and the page title replaces the header.
	 */
	final class PaymentChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			System.out.println("PaymentWebActivity111," + message);
			// Confirming and returning true closes the alert with no dialog shown; the message is
			// only printed.
			result.confirm();
			return true;
		}
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			System.out.println("PaymentWebActivity111,:" + message);
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);// 更新进度条
			// At 100 the bar hides; loadPage shows it again for the next load.
			if (newProgress == 100) { // 加载完毕,进度条消失
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title overrides the extra title; a repeat limit of -1 scrolls a long title
			// without end, and setSelected is what starts the marquee.
			titleView.setText(title);
			titleView.setMarqueeRepeatLimit(-1);
			titleView.setHorizontallyScrolling(true);
			titleView.setFocusableInTouchMode(true);
			titleView.setSelected(true);
		}
	}

	@Override
	public void finish() {
		Intent intent = null;
		// Any other data type leaves intent null, so nothing is launched.
		if (dataType == TYPE_RECHARGE)
			intent = new Intent(PaymentWebActivity.this,
					ReChargeActivity.class);
		else if (dataType == TYPE_PAYMENT) {
			intent = new Intent(PaymentWebActivity.this,
					PaymentActivity.class);
		}
		if (intent != null) {
			// The default unknown outcome sends toCheck instead of a paySuccess flag.
			if (payResult == RESULT_SUCCESS) {
				intent.putExtra("paySuccess", true);
			} else if (payResult == RESULT_FAILURE) {
				intent.putExtra("paySuccess", false);
			} else {
				intent.putExtra("toCheck", true);
			}
			startActivity(intent);
		}
		super.finish();
		overridePendingTransition(R.anim.no_ani,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onBackPressed() {
		// Hardware back walks web history first and leaves only from the first page, the same as
		// the back button.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		// Close skips web history and leaves at once.
		case R.id.close:
			finish();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Detach the view from its container before destroying it, and clear the config callback
		// to undo the registration made in initViews.
		if (webView != null) {
			webContainer.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		DyjWebView.setConfigCallback(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
