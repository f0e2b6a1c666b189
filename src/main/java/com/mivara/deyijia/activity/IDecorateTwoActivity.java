/*
 * Runs a decoration application form. On start it fetches four option lists one after another,
 * then pre-fills the form either from a record passed in the intent or from stored
 * practical-function data. On submit it posts the chosen values. Each drop-down row is a CheckBox
 * that opens a DropDownPopupWindow; picking an item shows its title on the box and keeps its id in
 * a SelectionHolder, so the screen holds titles while the request carries ids. Submitting first
 * uploads a UserDeviceInfo built from the displayed titles, and passes submitApply to a
 * PracticalFunctionHandler from that upload's data callback. The loading and error views are
 * shared by every request, and the retry button restarts the option-list chain from its first
 * request.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.PracticalFunctionData;
import com.mivara.deyijia.data.UserDeviceInfo;
import com.mivara.deyijia.util.AppLog;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.DropDownPopupWindow;
import com.mivara.deyijia.widget.MessageToast;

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

/**
 * Expects the launching intent to carry extras with an int "id" and, optionally, a serializable
 * UserDeviceInfo under "data".
 */
public class IDecorateTwoActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private ImageView topImage;
	private View loadingView;
	private View errorView;
	private Button retryButton;
	private Button applyButton;
	private TextView titleText;
	private RelativeLayout areaLayout;
	private TextView areaText;
	private EditText areaInput;
	private TextView areaRightText;
	private RelativeLayout houseLayout;
	private TextView houseText;
	private CheckBox houseTypeBox;
	private RelativeLayout timeLayout;
	private TextView timeText;
	private CheckBox timeTypeBox;
	private RelativeLayout styleLayout;
	private TextView styleText;
	private CheckBox styleTypeBox;
	private RelativeLayout designBudgetLayout;
	private TextView budgetText;
	private CheckBox budgetBox;
	private RelativeLayout otherLayout;
	private TextView otherText;
	private EditText otherInput;
	private TextView noticeText;
	/**
	 * Taken from the intent's "data" extra once the budget list has parsed, or created on the
	 * first non-empty submit. Its fields hold displayed titles, not ids.
	 */
	private UserDeviceInfo deviceInfo;

	private String areaValue;

	private String otherValue;
	private RelativeLayout gradeLayout;
	private TextView gradeText;
	private CheckBox gradeTypeBox;
	private DropDownPopupWindow housePopup;

	private DropDownPopupWindow timePopup;

	private DropDownPopupWindow gradePopup;

	/**
	 * Mutable box for one selected option id, so the popup listener in showSelector can write the
	 * choice back through a parameter. Its value stays null until an item is picked or a saved
	 * title is matched.
	 */
	private class SelectionHolder {
		public String value;
	}

	private SelectionHolder houseTypeHolder;

	private SelectionHolder timeHolder;

	private SelectionHolder decorateLevelHolder;

	private SelectionHolder styleHolder;

	private SelectionHolder budgetHolder;

	private DropDownPopupWindow stylePopup;

	private DropDownPopupWindow budgetPopup;

	/**
	 * Option lists filled by the chained requests. Each stays null until its response parses, and
	 * both fill methods read all four to map saved titles to ids.
	 */
	private ArrayList<DefData> houseTypes;

	private ArrayList<DefData> timeList;

	private ArrayList<DefData> gradeList;

	private ArrayList<DefData> styleList;

	private ArrayList<DefData> budgetList;

	/**
	 * Record id from the launching intent, sent as the "id" body parameter of the edit request.
	 */
	private int decorateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_weigh_house);
		// Views must be bound before initData, because loadStyleList starts by showing the loading
		// view.
		initViews();
		initData();
	}

	private void initData() {
		houseTypeHolder = new SelectionHolder();
		decorateLevelHolder = new SelectionHolder();
		budgetHolder = new SelectionHolder();
		styleHolder = new SelectionHolder();
		// getExtras() returns null when the intent has no extras, so launching without them fails
		// here; a Bundle without the "id" key yields 0.
		decorateId = getIntent().getExtras().getInt("id");

		// The holders must exist before this starts, since the last link of the chain writes into
		// them.
		loadStyleList();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		 areaLayout = (RelativeLayout) findViewById(R.id.area_layout);
	      houseLayout = (RelativeLayout)findViewById(R.id.house_layout);
	      timeLayout = (RelativeLayout)findViewById(R.id.time_layout);
	      styleLayout = (RelativeLayout)findViewById(R.id.style_layout);
	      designBudgetLayout = (RelativeLayout)findViewById(R.id.design_budget_layout);
	      otherLayout = (RelativeLayout)findViewById(R.id.other_layout);
	      gradeLayout = (RelativeLayout)findViewById(R.id.grade_layout);
	      areaText = (TextView)findViewById(R.id.area_text);
	      areaInput = (EditText)findViewById(R.id.area_type_cb);
	      areaRightText = (TextView)findViewById(R.id.area_right_text);
	      houseText = (TextView)findViewById(R.id.house_text);
	      houseTypeBox = (CheckBox)findViewById(R.id.house_type_cb);
	      timeText = (TextView)findViewById(R.id.time_text);
	      timeTypeBox = (CheckBox)findViewById(R.id.time_type_cb);
	      gradeText = (TextView)findViewById(R.id.grade_text);
	      gradeTypeBox = (CheckBox)findViewById(R.id.grade_type_cb);
	      
	      styleText = (TextView)findViewById(R.id.style_text);
	      styleTypeBox = (CheckBox)findViewById(R.id.style_type_cb);
	      budgetText = (TextView)findViewById(R.id.design_budget_text);
	      budgetBox = (CheckBox)findViewById(R.id.design_budget_cb);
	      otherText = (TextView)findViewById(R.id.other_text);
	      otherInput = (EditText)findViewById(R.id.other_text_cb);
	      noticeText = (TextView)findViewById(R.id.notice_text);
	      applyButton = (Button) findViewById(R.id.apply_now_btn);
		retryButton = (Button) findViewById(R.id.retry_btn);

		topImage = (ImageView) findViewById(R.id.top_succeed_image);
		loadingView = findViewById(R.id.loading);
		errorView = findViewById(R.id.error);

		ViewUtils.setSecondaryTypeface(new TextView[] { titleText,
				areaText, areaInput, areaRightText, houseText, houseTypeBox,timeText,
				timeTypeBox, gradeText,  gradeTypeBox,budgetBox,budgetText,
				otherText, otherInput, noticeText, applyButton });
		
		timeLayout.setVisibility(View.GONE);

		topImage.setBackgroundResource(R.drawable.img_top_i_decorate_bg);
		applyButton
				.setBackgroundResource(R.drawable.apply_now_i_decorate_btn_bg);
		applyButton.setText("提交");

		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("申请我要装修");

		backButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
	      houseTypeBox.setOnClickListener(this);
	      timeTypeBox.setOnClickListener(this);
	      gradeTypeBox.setOnClickListener(this);
	      styleTypeBox.setOnClickListener(this);
	      budgetBox.setOnClickListener(this);
		retryButton.setOnClickListener(this);
	}

	@Override
	public void finish() {
		// Every finish, whether from the back button or after a successful submit, slides the
		// screen out to the right.
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch on every click, so submitApply, which runs later, sends what was
		// in the inputs at the most recent click.
		areaValue = areaInput.getText().toString().trim();
		otherValue = otherInput.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.apply_now_btn:
			// When all six fields are empty, the same success toast shows and the screen closes
			// without sending any request.
			if (TextUtils.isEmpty(areaValue)

			&& TextUtils.isEmpty(houseTypeHolder.value)
					&& TextUtils.isEmpty(decorateLevelHolder.value)
					&& TextUtils.isEmpty(styleHolder.value)
					&& TextUtils.isEmpty(budgetHolder.value)
			&& TextUtils.isEmpty(otherValue)) {
				Toast.makeText(this, "提交成功", Toast.LENGTH_LONG).show();
				finish();
			} else {

				// Reuses the record read from the intent when there is one, overwriting its fields
				// with the current titles.
				if (deviceInfo == null) {
					deviceInfo = new UserDeviceInfo();
				}
				// The record takes the texts shown on the boxes, which are titles, whereas
				// submitApply sends the holder ids.
				deviceInfo.setArea(areaValue);
				deviceInfo.setHouse_type(houseTypeBox.getText().toString());
				deviceInfo.setDecorate_level(gradeTypeBox.getText().toString());
				deviceInfo.setStyle(styleTypeBox.getText().toString());
				deviceInfo.setBudget(budgetBox.getText().toString());
				deviceInfo.setOther_info(otherValue);
				// The two trailing flags are passed as given; the final POST is reached only
				// through onData below.
				DeyiUtils.uploadDeviceInfo(this, deviceInfo,

				new DeyiUtils.UserDeviceCallback() {

					@Override
					public void onData(Object result) {

						// Gives the handler submitApply as its callback, along with the same field
						// titles; the literal 1 is passed as given.
						new DeyiUtils.PracticalFunctionHandler(
								IDecorateTwoActivity.this, new DeyiUtils.VoidCallback() {
									@Override
									public void run() {
										submitApply();
									}
								}, 1, areaValue,
								houseTypeBox.getText().toString(),
								gradeTypeBox.getText().toString(),
								styleTypeBox.getText().toString(),
								budgetBox.getText().toString(), otherValue);
					}

					@Override
					public void onFailure(HttpException response, String message) {
						// An upload failure only hides the loading view; no message is shown, and
						// the form stays filled for another try.
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public Object extractData(ResponseInfo<String> response) {
						// Returns no payload, so onData receives null and does not read its
						// argument.
						return null;
					}

					@Override
					public void onRequestStart() {
						loadingView.setVisibility(View.VISIBLE);
					}
				}, true, false);
			}
			break;
		case R.id.house_type_cb:
			showSelector(housePopup, houseTypeBox, houseTypes, houseTypeHolder);

			break;
		case R.id.grade_type_cb:
			showSelector(gradePopup, gradeTypeBox, gradeList, decorateLevelHolder);

			break;
		case R.id.style_type_cb:
			showSelector(stylePopup, styleTypeBox, styleList, styleHolder);

			break;
		case R.id.design_budget_cb:
			showSelector(budgetPopup, budgetBox, budgetList, budgetHolder);

			break;

		case R.id.retry_btn:
			errorView.setVisibility(View.GONE);
			loadStyleList();
			break;
		default:
			break;
		}
	}

	private void submitApply() {
		loadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		// Sends holder ids. A row that was neither picked nor matched from saved data sends a null
		// value.
		params.addBodyParameter("id", "" + decorateId);
		params.addBodyParameter("area", areaValue);
		params.addBodyParameter("house_type", houseTypeHolder.value);
		params.addBodyParameter("decoration_level", decorateLevelHolder.value);
		params.addBodyParameter("house_style_id", styleHolder.value);
		params.addBodyParameter("design_budget", budgetHolder.value);
		params.addBodyParameter("notes", otherValue);
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,"https://home.example/apiv1/my-decoration/edit",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException response, String errorMsg) {
						loadingView.setVisibility(View.GONE);
						// A null message, an unknown host or a timeout means the server was not
						// reached, so the connect-failure text is shown. Any other failure is read
						// as an ErrorData JSON body.
						if (errorMsg != null
								&& !errorMsg
										.contains("java.net.UnknownHostException")
								&& !errorMsg.contains("timed out")) {
							Gson gson = new Gson();
							Type t = new TypeToken<ErrorData>() {
							}.getType();
							try {
								// A body that is not ErrorData JSON, or has no error object, ends
								// in the catch and shows the JSON-error text.
								ErrorData data = gson.fromJson(
										response.getResult(), t);
								new MessageToast(IDecorateTwoActivity.this,
										data.error.getMessage(),
										Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(
										IDecorateTwoActivity.this,
										getResources()
												.getString(
														R.string.failed_service_json_error),
										Toast.LENGTH_LONG);
							}
						} else {
							new MessageToast(
									IDecorateTwoActivity.this,
									getResources()
											.getString(
													R.string.failed_service_connect),
									Toast.LENGTH_LONG);
						}

					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						Type practicFuncType = new TypeToken<PracticalFunctionData>() {
						}.getType();
						Type statusType = new TypeToken<String[]>() {
						}.getType();
						try {
							
							// The body is expected to be a JSON string array whose first element
							// is the status.
							String[] status = DataUtil.fromJson(response.result,
									statusType);
							if (status !=null && status.length>0) {
								return status;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Returning null for an empty array or a parse failure makes onResult only hide
						// the loading view, with no toast.
						return null;
					}

					@Override
					public void onResult(Object result) {
						loadingView.setVisibility(View.GONE);
							if (result != null) {
								String status [] = (String[]) result;
									// A first element of "1" means the edit was accepted, so the
									// toast shows and the screen closes. Any other value shows the
									// apply-failed message.
									if (status[0].equals("1")) {
										Toast.makeText(IDecorateTwoActivity.this,
												"提交成功",
												Toast.LENGTH_LONG).show();
										finish();
									} else {
										new MessageToast(IDecorateTwoActivity.this,
												getResources().getString(
														R.string.apply_for_failed),
												Toast.LENGTH_LONG);
									}
							}
					}
				});
	}



	/**
	 * Last link of the chain: fetches budget options, then fills the form from the intent record
	 * or from stored data.
	 */
	private void loadBudgetList() {
		// The loading view is hidden as soon as this last request is sent, not when it completes.
		loadingView.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,"https://home.example/apiv1/measure-house/designBudgetList",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException response, String errorMsg) {
						// Unlike the other links, this failure leaves the already hidden loading
						// view alone and only shows the error view with a toast.
						errorView.setVisibility(View.VISIBLE);
						new MessageToast(IDecorateTwoActivity.this, getResources().getString(R.string.network_error),
								Toast.LENGTH_LONG);
						AppLog.info(response.getResult());
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						try {
							budgetList = DataUtil.parseDefList(response.result);
							// Reading the record here means fillFromDevice runs only after all
							// four lists have been requested. If the budget parse throws, this
							// read is skipped and deviceInfo keeps its earlier value.
							deviceInfo = (UserDeviceInfo) getIntent().getSerializableExtra("data");
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void onResult(Object result) {
							// With no record passed in, falls back to the stored
							// practical-function data.
							if (deviceInfo != null) {
								fillFromDevice(deviceInfo);
							} else {
								fillFromPracticalData();
							}
					}
				});
	}

	/**
	 * Second link: fetches decoration levels into gradeList, then moves on to the good-at style
	 * list.
	 */
	private void loadLevelList() {
		RequestParams params = new RequestParams();
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/measure-house/decorationLevelList",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException response, String errorMsg) {
						loadingView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
						new MessageToast(IDecorateTwoActivity.this, getResources().getString(R.string.network_error),
								Toast.LENGTH_LONG);
						AppLog.info(response.getResult());
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						try {
							// A parse failure shows a toast but still returns null, so onResult
							// advances the chain with gradeList left as it was.
							gradeList = DataUtil
									.parseDefList(response.result);
						} catch (Exception e) {
							e.printStackTrace();
							new MessageToast(IDecorateTwoActivity.this, getResources().getString(R.string.pars_data_error),
									Toast.LENGTH_LONG);
						}
						return null;
					}

					@Override
					public void onResult(Object result) {
							loadGoodAtStyleList();
					}
				});
	}

	/**
	 * Third link: fetches good-at styles into styleList, then moves on to the budget list.
	 */
	private void loadGoodAtStyleList() {
		RequestParams params = new RequestParams();
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,"https://home.example/apiv1/def-goodat-style/list",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException response, String errorMsg) {
						loadingView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
						new MessageToast(IDecorateTwoActivity.this, getResources().getString(R.string.network_error),
								Toast.LENGTH_LONG);
						AppLog.info(response.getResult());
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						try {
							// As in loadLevelList, a parse failure still lets onResult continue to
							// the budget request.
							styleList = DataUtil
									.parseDefList(response.result);
						} catch (Exception e) {
							e.printStackTrace();
							new MessageToast(IDecorateTwoActivity.this, getResources().getString(R.string.pars_data_error),
									Toast.LENGTH_LONG);
						}
						return null;
					}

					@Override
					public void onResult(Object result) {
							loadBudgetList();
					}
				});
	}

	// First of the chained option-list requests; the last one fills in saved values
	private void loadStyleList() {
		// Shown here, then hidden by whichever link fails, or by loadBudgetList once the chain
		// reaches it.
		loadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,"https://home.example/apiv1/def-style/list",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException response, String errorMsg) {
						loadingView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
						new MessageToast(IDecorateTwoActivity.this, getResources().getString(R.string.network_error),
								Toast.LENGTH_LONG);
						AppLog.info(response.getResult());
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						try {
							// The parsed list fills houseTypes, which backs the house-type
							// selector. A parse failure still continues to loadLevelList.
							houseTypes = DataUtil
									.parseDefList(response.result);
						} catch (Exception e) {
							e.printStackTrace();
							new MessageToast(IDecorateTwoActivity.this, getResources().getString(R.string.pars_data_error),
									Toast.LENGTH_LONG);
						}
						return null;
					}

					@Override
					public void onResult(Object result) {
							loadLevelList();
					}
				});
	}

	
	/**
	 * Opens the drop-down for one row. The popup parameter is a local reference, so a window built
	 * here is not stored in the caller's field, and each call made while that field is null builds
	 * a new window with new listeners.
	 */
	private void showSelector(

	DropDownPopupWindow popup, final CheckBox sourceView,
			final List<DefData> items, final SelectionHolder holder) {
		if (popup == null) {
			popup = new DropDownPopupWindow(this, sourceView, items);
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Unchecks the row's box when the window closes, so it looks checked only
					// while the list is open.
					sourceView.setChecked(false);
				}
			});
			
			popup.setListener(new DropDownPopupWindow.ItemSelectListener() {

				@Override
				public void onItemSelected(DefData item) {
					sourceView.setText(item.getTitle());
					// Keeps the id for submitApply while the box shows the title.
					holder.value = item.getId();
				}
			});
		}
		popup.showDropDown(sourceView);
	}
	
	  /**
	   * Puts a record's titles into the inputs and maps each title back to an option id, so a
	   * resubmit without new picks still sends ids.
	   */
	  private void fillFromDevice(UserDeviceInfo info) {
		if (info != null) {
			areaInput.setText(info.getArea());
			houseTypeBox.setText(info.getHouse_type());
			gradeTypeBox.setText(info.getDecorate_level());
			styleTypeBox.setText(info.getStyle());
			budgetBox.setText(info.getBudget());
			otherInput.setText(info.getOther_info());

			houseTypeHolder.value =  AppUtil
					.findIdByTitle(houseTypes, info.getHouse_type());
			decorateLevelHolder.value =  AppUtil
					.findIdByTitle(gradeList, info.getDecorate_level());

			styleHolder.value =  AppUtil
					.findIdByTitle(styleList, info.getStyle());

			budgetHolder.value =  AppUtil
					.findIdByTitle(budgetList, info.getBudget());
		}
	  }
	  
	  private void fillFromPracticalData() {
			// Reads the object stored under this key by the user manager. When it is null, the
			// inputs and holders are left untouched.
			PracticalFunctionData data = (PracticalFunctionData) App.userManager.getObject(
					"PRACTICALFUNCTIONDATA_DATA",
					new TypeToken<PracticalFunctionData>() {
					}.getType());

			if (data !=null) {
				areaInput.setText(data.getArea());
				// The stored getters use different names (house, grade, design), but they fill the
				// same rows as fillFromDevice.
				houseTypeBox.setText(data.getHouse());
				gradeTypeBox.setText(data.getGrade());
				styleTypeBox.setText(data.getStyle());
				budgetBox.setText(data.getDesign());
				otherInput.setText(data.getOther());
				
				houseTypeHolder.value =  AppUtil
						.findIdByTitle(houseTypes, data.getHouse());
				decorateLevelHolder.value =  AppUtil
						.findIdByTitle(gradeList, data.getGrade());

				styleHolder.value =  AppUtil
						.findIdByTitle(styleList, data.getStyle());

				budgetHolder.value =  AppUtil
						.findIdByTitle(budgetList, data.getDesign());
			}


		}

}
