/*
 * Runs a renovation budget screen with two actions. Tapping the count button stores the trimmed
 * area in houseArea and posts it to the budget endpoint; the returned budget string is shown in
 * priceView. Tapping submit checks the phone number, then posts an inquiry with the mobile number,
 * houseArea and any user ids. On success the screen closes after a one-second delay. Both requests
 * read the houseArea field, but only the count button writes it, so an inquiry sends the area from
 * the last count, not what the field shows now. A text watcher keeps the area field to a bounded
 * number with two decimals.
 */
package com.mivara.deyijia.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.StateButton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.ShareAction;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class DecorateBudgetActivity extends BaseActivity implements View.OnClickListener {

	private ScrollView scrollLayout;
	private ImageButton backButton,shareButton;
	private TextView titleView, budgetLabel, priceView, priceUnitView,
					budgetContentView ,quoteView;
	private RelativeLayout centerLayout;
	private ImageView tipsIcon;
	private LinearLayout topLayout;
	private StateButton submitButton, countButton;
	private EditText mobileInput, areaInput;
	private String houseArea;
	private View progressView;

	private ShareAction shareAction;
	private SharePopupWindow shareHelper;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated view is kept in rootView because the share popup later needs it both as a
		// constructor argument and as the anchor passed to show.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_decorate_budget, null);
		setContentView(rootView);
		initViews();
	}

	private void initViews() {
		backButton = findViewById(R.id.ib_back);
		shareButton=findViewById(R.id.ib_share);
		titleView = findViewById(R.id.title);
		backButton.setVisibility(View.VISIBLE);

		titleView.setVisibility(View.VISIBLE);
		shareButton.setImageResource(R.drawable.ic_share);
		shareButton.setVisibility(View.VISIBLE);
		titleView.setText("预算计算器");

		backButton.setOnClickListener(this);
		topLayout = findViewById(R.id.ll_top);
		centerLayout = findViewById(R.id.rl_center);
		scrollLayout = findViewById(R.id.sv_layout);

		budgetLabel = findViewById(R.id.tv_budget);
		priceView = findViewById(R.id.tv_price);
		priceUnitView = findViewById(R.id.tv_price_yuan);
		tipsIcon = findViewById(R.id.iv_tips);
		budgetContentView = findViewById(R.id.tv_budget_content);
		quoteView = findViewById(R.id.tv_quote);
		mobileInput = findViewById(R.id.et_moblie);
		areaInput = findViewById(R.id.et_area);
		submitButton = findViewById(R.id.btn_submit);
		countButton = findViewById(R.id.stb_count);

		progressView = findViewById(R.id.loading_progressbar);
		progressView.setVisibility(View.GONE);

		submitButton.setOnClickListener(this);
		countButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// The watcher is attached only to the area field; the mobile field is checked when submit
		// is tapped.
		areaInput.addTextChangedListener(new BudgetTextWatcher());
	}

	private void requestBudget() {
		RequestParams params = new RequestParams();
		// houseArea was set and checked as non-empty by the count click before this method runs.
		params.addBodyParameter("house_area", houseArea);

		BaseApplication.httpUtils.send(
				this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/new-inquires/get-budget", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String errMg) {
						// A null message, an unknown host or a timeout counts as a connection
						// problem; any other failure is read as a JSON error body.
						if (errMg == null || errMg.contains("java.net.UnknownHostException")
								|| errMg.contains("timed out")) {
							new MessageToast(DecorateBudgetActivity.this, getResources()
									.getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
						} else {
							Gson gson = new Gson();
							Type t = new TypeToken<ErrorData>() {
							}.getType();
							ErrorData errorData;
							try {
								// Malformed JSON or a body without an error object throws here,
								// and the catch shows the generic JSON error toast instead.
								errorData = gson.fromJson(error.getResult(), t);
								new MessageToast(DecorateBudgetActivity.this, errorData.error.getMessage(),
										Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(DecorateBudgetActivity.this, getResources().getString(
										R.string.failed_service_json_error), Toast.LENGTH_LONG);
							}
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						String budget = null;
						try {
							JSONObject jo = new JSONObject(response.result);
							// Only the "budget" key is read; a body that is not a JSON object
							// leaves budget null, which onResult reports as a response error.
							budget = JsonUtils.getStringOrEmpty(jo, "budget");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return budget;
					}

					@Override
					public void onResult(Object result) {
						if (result != null) {
							priceView.setText(result.toString());
						} else {
							new MessageToast(DecorateBudgetActivity.this, getResources().getString(
									R.string.success_service_json_error), Toast.LENGTH_LONG);
						}
					}
				});
	}

	private void submitInquiry() {
		progressView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		// flag makes sure roleid is sent only once. A logged-in user who also has a union id sends
		// uid, roleid and union_id; a user with only a union id sends union_id and roleid.
		boolean flag = false;
		if (App.userManager.isLoggedIn()) {
			params.addBodyParameter("uid", App.userManager.getUid());
			params.addBodyParameter("roleid", String.valueOf(1));
			flag = true;
		}
		if (App.userManager.isUserIdSet()) {
			params.addBodyParameter("union_id", App.userManager.getUnionId());
			if (!flag) {
				params.addBodyParameter("roleid", String.valueOf(1));
			}
		}
		params.addBodyParameter("mobile", mobileInput.getText().toString());
		// The area comes from the last count click, not from the current contents of areaInput.
		params.addBodyParameter("house_area", houseArea);

		BaseApplication.httpUtils.send(
				this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/new-inquires/create", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String errMg) {
						// The spinner is hidden on every failure path before a toast is chosen.
						progressView.setVisibility(View.GONE);
						if (errMg == null || errMg.contains("java.net.UnknownHostException")
								|| errMg.contains("timed out")) {
							new MessageToast(DecorateBudgetActivity.this,
									getResources().getString(R.string.failed_service_connect),
									Toast.LENGTH_SHORT);
						} else {
							Gson gson = new Gson();
							Type t = new TypeToken<ErrorData>() {
							}.getType();
							ErrorData errorData;
							try {
								errorData = gson.fromJson(error.getResult(), t);
								new MessageToast(DecorateBudgetActivity.this, errorData.error.getMessage(),
										Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("login err--" + error.getResult());
								new MessageToast(DecorateBudgetActivity.this, getResources().getString(
										R.string.failed_service_json_error), Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						Type t = new TypeToken<Integer>() {
						}.getType();
						JsonParser parser = new JsonParser();
						// The response must be a JSON object with a numeric "id"; it is read
						// through Gson as an Integer and unboxed.
						JsonObject jobj = parser.parse(response.result).getAsJsonObject();
						JsonElement je = jobj.get("id");
						Gson gs = new Gson();
						return ((Integer) gs.fromJson(je, t)).intValue();
					}

					@Override
					public void onResult(Object result) {
						progressView.setVisibility(View.GONE);
						if (result != null) {
							// An id of zero or less shows no success toast, but the screen still
							// closes.
							if ((int) result > 0) {
								new MessageToast(DecorateBudgetActivity.this, "提交成功", Toast.LENGTH_SHORT);
							}
							// The one-second delay leaves the toast visible before the screen
							// slides away.
							new Handler().postDelayed(() -> closeActivity(), 1000);
						} else {
							new MessageToast(DecorateBudgetActivity.this, "提交失败", Toast.LENGTH_SHORT);
						}
					}

					private void closeActivity() {
						finish();
					}
				});
	}

	@Override
	public void finish() {
		// Every close goes through here, including the back button and the delayed close after
		// submitting, so each one plays the slide-out-to-right animation.
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	// Limits the area input to two decimals, a leading zero only before the point, and at most 999.99
	private class BudgetTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Cuts anything past two decimals. For example, "12.345" has the point at index 2, so
			// 6 - 1 - 2 = 3 is more than 2, and the text is cut to index 5, giving "12.34".
			if (s.toString().contains(".")) {
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
					// The listener is still attached here, so setText runs the watcher again; that
					// nested pass sees text that is already valid and changes nothing.
					areaInput.setText(s);
					areaInput.setSelection(s.length());
				}
			}
			// A lone "." becomes "0." and the cursor goes after the point.
			if (s.toString().trim().equals(".")) {
				s = "0" + s;
				areaInput.setText(s);
				areaInput.setSelection(2);
			}

			// A leading zero followed by anything but a point is cut back to "0". For example,
			// "05" becomes "0", while "0." and "0.5" are left alone.
			if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					areaInput.setText(s.subSequence(0, 1));
					areaInput.setSelection(1);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The listener is removed so that the setText below does not re-enter the watcher; it
			// is added back at the end.
			areaInput.removeTextChangedListener(this);
			String sArea = s.toString();
			if (TextUtils.isEmpty(sArea)) {
				// Empty text is treated as zero, so clearing the field never triggers the clamp.
				sArea = "0";
			}
			try {
				// For example, "1000" parses to a value above 999.99, so it is replaced with
				// "999.99". Text that fails to parse is left as typed, and the exception is only
				// printed.
				if (Double.valueOf(sArea) > 999.99) {
					areaInput.setText("999.99");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			areaInput.addTextChangedListener(this);
		}
	}

	private String tempText = "";

	// Scrolls the container so the anchor view stays above the soft keyboard while it is shown
	public void bindKeyboardScroll(final View container, final View anchorView) {
		container.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			Rect r = new Rect();
			container.getWindowVisibleDisplayFrame(r);
			int screenHeight = container.getRootView().getHeight();
			int heightDiff = screenHeight - r.bottom;
			boolean isShowKeyboard = heightDiff > 150;
			if (isShowKeyboard) {
				int[] loc = new int[2];
				anchorView.getLocationInWindow(loc);
				int i = loc[1];
				int j = anchorView.getHeight();
				int scrollHeight = i + j - r.bottom;
				container.scrollTo(0, scrollHeight);
			} else {
				container.scrollTo(0, 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.stb_count:
				// The trimmed text is stored before the empty check, so a blank field also sets
				// houseArea to an empty string.
				houseArea = areaInput.getText().toString().trim();
				if (!TextUtils.isEmpty(houseArea)) {
					requestBudget();
				} else {
					new MessageToast(this, "输入不能为空，请正确填写", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.btn_submit:
				// checkPhone returns an error message, or null when the number is accepted. The
				// separate empty check only runs after checkPhone has accepted the input.
				String mobileErr = ValidationUtils.checkPhone(this, mobileInput.getText().toString());
				if (mobileErr != null) {
					new MessageToast(this, mobileErr, Toast.LENGTH_SHORT);
				} else {
					if (TextUtils.isEmpty(mobileInput.getText())) {
						new MessageToast(this, getString(R.string.pls_input_right), Toast.LENGTH_SHORT);
					} else {
						progressView.setVisibility(View.VISIBLE);
						submitInquiry();
					}
				}
				break;
			case R.id.ib_back:
				finish();
				break;
			case R.id.ib_share:
				// The share action and popup are created on the first tap and reused on every
				// later tap.
				if (shareAction == null) {
					shareAction = new ShareAction(DecorateBudgetActivity.this);
				}
				if (shareHelper == null) {
					shareHelper = new SharePopupWindow(DecorateBudgetActivity.this, shareAction, rootView);
				}
				shareHelper.show(rootView,null,null,null,null,null,null,null,23);
				break;
			default:
				break;
		}
	}
}
