/*
 * Runs a renovation application form. On start it shows a loading view and fetches an inquiry
 * count, then the list of building types. It then prefills name, phone, community and building
 * type from server device data, or from a locally cached object when that request fails. Each step
 * starts from the previous step's success callback, so buildTypes is filled before any prefill
 * maps a type title to its id. On apply the form is validated, written into deviceInfo and
 * uploaded, and only after that upload succeeds does a handler run submitApplication; a positive
 * id in its reply opens IDecorateTwoActivity and closes this screen.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.data.PracticalFunctionData;
import com.mivara.deyijia.data.UserDeviceInfo;
import com.mivara.deyijia.util.AppLog;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.widget.DropDownPopupWindow;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Acts as the click listener for the apply, back, retry and building-type controls, and routes all
 * four through onClick by view id.
 */
public class IDecorateOneActivity extends BaseActivity implements View.OnClickListener {

	private Button applyButton;
	private EditText nameEdit;
	private EditText qqEdit;
	private EditText districtEdit;
	private EditText phoneEdit;
	private CheckBox timeTypeBox;
	private TextView tenPublicText;
	private TextView guaranteeText;
	private TextView nameText;
	private TextView phoneText;
	private TextView qqText;
	private TextView districtText;
	private TextView timeText;
	private TextView noticeText;
	private TextView presentText;
	private TextView noticeTop;
	private TextView noticeOne;
	private TextView noticeTwo;
	private TextView noticeThree;
	private TextView titleText;
	private ImageButton backButton;
	private RelativeLayout nameLayout;
	private RelativeLayout phoneLayout;
	private RelativeLayout qqLayout;
	private RelativeLayout districtLayout;
	private RelativeLayout timeLayout;
	private RelativeLayout bottomLayout;
	private LinearLayout presentLayout;
	private View loadingView;
	private View errorView;
	private Button retryButton;
	/**
	 * The four form values below are trimmed snapshots taken on every click in onClick; the upload
	 * handler and submitApplication read them later, after the network calls return.
	 */
	private String nameValue; // 名字
	private String phoneValue; // 号码
	private String communityValue; // 小区
	private String decorateTypeValue; // 装修类型
	/**
	 * Replaced wholesale by the parse step of loadBuildTypes; it feeds the drop-down list and the
	 * title-to-id lookups in both prefill methods, so until that parse runs they see an empty
	 * list.
	 */
	private ArrayList<DefData> buildTypes = new ArrayList<>();
	/**
	 * Stays null until server prefill supplies one or apply creates one; apply overwrites its four
	 * form fields before upload, and it is passed on as the data extra to the next screen.
	 */
	private UserDeviceInfo deviceInfo;
	private DropDownPopupWindow buildTypePopup; // 下拉菜单
	private String pendingText;
	/**
	 * Created in initData before any request starts, so the popup, prefill and submit code can use
	 * buildTypeId without checking the holder for null.
	 */
	private BuildTypeHolder buildTypeHolder;

	/**
	 * Mutable box for the chosen building type id; passing the same instance into the popup
	 * listener lets a selection made there reach submitApplication, which sends this id rather
	 * than the checkbox text.
	 */
	private class BuildTypeHolder {
      public String buildTypeId;
    }

    /**
     * Posts the form as body parameters, with the building type sent as the id from
     * buildTypeHolder; it runs only from the upload handler's callback, after the upload has shown
     * the loading view.
     */
    private void submitApplication() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_uid", App.userManager.getUid());
		params.addBodyParameter("realname", nameValue);
		params.addBodyParameter("mobile", phoneValue);
		params.addBodyParameter("community", communityValue);
		params.addBodyParameter("building_type", buildTypeHolder.buildTypeId);
		BaseApplication.httpUtils.send(IDecorateOneActivity.this,
				HttpRequest.HttpMethod.POST, "https://home.example/apiv1/my-decoration/create", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(
							HttpException response, String msg) {
						// Each outcome of this request hides the loading view first, since the
						// upload step showed it.
						loadingView.setVisibility(View.GONE);
						// A null message, an unknown host or a timeout counts as no connection;
						// any other failure is expected to carry a JSON error body in the response
						// result.
						if(msg == null
								|| msg.contains("java.net.UnknownHostException") ||
								msg.contains("timed out")) {
						    new MessageToast(IDecorateOneActivity.this,
						    		getResources().getString(R.string.failed_service_connect),
						    		Toast.LENGTH_LONG);
						} else {
							try {
								Gson gson =
										new Gson();
								final Type type = new TypeToken<ErrorData>() {}.getType();
								ErrorData error = gson.fromJson(
										response.getResult(), type);
								// If the body is not valid ErrorData JSON or its error field is
								// null, the exception lands in the catch below and a generic
								// parse-error message is shown instead.
								new MessageToast(IDecorateOneActivity.this,
										error.error.getMessage(),
										Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(IDecorateOneActivity.this,
									getResources().getString(R.string.failed_service_json_error),
									Toast.LENGTH_LONG);
							}
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> responseInfo) {
						final Type type = new TypeToken<Integer[]>() {
						}.getType();
						// Stays null when the body is not an Integer array, and onResult then only hides
						// the loading view without any message.
						Integer[] id = null;
						try {
							id = DataUtil.fromJson(responseInfo.result, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return id;
					}

					@Override
					public void onResult(
							Object result) {
						loadingView.setVisibility(View.GONE);
						// For example a body of [42] parses to an array whose first element 42 is
						// positive, so the success path opens the next screen with id 42; [0] or a
						// negative id shows the failure message and keeps the form open.
						if (result != null) {
							int id = ((Integer[]) result)[0];
							if (id > 0) {
								new MessageToast(
										IDecorateOneActivity.this,
										getResources().getString(R.string.apply_for_success),
										Toast.LENGTH_LONG);
								Intent intent = new Intent(
										IDecorateOneActivity.this,
										IDecorateTwoActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("data", deviceInfo);
								startActivity(intent);
								overridePendingTransition(
										R.anim.slide_in_from_right,
										R.anim.no_ani);
								// Closing here goes through the overridden finish, which also
								// plays its own slide-out transition.
								IDecorateOneActivity.this.finish();
							} else {

								new MessageToast(
										IDecorateOneActivity.this,
										getResources().getString(R.string.apply_for_failed),
										Toast.LENGTH_LONG);

							}
						}

					}

				});

	}

	/**
	 * Starts the load chain and is also the retry entry point; it shows the loading view, and the
	 * inquiry callback either swaps in the error view or moves on to loadBuildTypes.
	 */
	private void loadInquiries() {
		loadingView.setVisibility(View.VISIBLE);
		DeyiUtils.fetchInquiries(IDecorateOneActivity.this, "https://home.example/apiv1/new-inquires/app-list", new DeyiUtils.RequestCallback() {
			// 请求失败
			@Override
			public void onFinish() {
				// The loading view is replaced by the error view, whose retry button calls this
				// method again.
				loadingView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onData(Object data) {
				// Build types are requested even when no inquiry data came back, so the form still
				// gets its drop-down list and prefill.
				loadBuildTypes();
				if(data != null) {
					InquiresData inquiresData = (InquiresData) data;
					// The total count is wrapped in a font tag, substituted into the string
					// resource and rendered by Html.fromHtml, so a total of 120 appears coloured
					// inside the sentence.
					guaranteeText.setText(Html.fromHtml(getString(R.string.ten_i_decorate_content, "<font color='#ff6941'>" + inquiresData.getTotal_nums() + "</font>")));
				}
			}

			@Override
			public void onNotLoggedIn() {
			}
		});

	}

	/**
	 * Second step of the load chain: fetches the building types, then asks for the user's device
	 * data to prefill the form; loading ends only when that prefill step reports back.
	 */
	private void loadBuildTypes() {
		RequestParams params = new RequestParams();
		BaseApplication.httpUtils.send(IDecorateOneActivity.this,
				HttpRequest.HttpMethod.POST, "https://home.example/apiv1/new-inquires/get-house-build-type", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(
							HttpException response, String msg) {
						// A failure here ends the chain with a toast, a log of the response body
						// and the error view, so no prefill runs.
						new MessageToast(
								IDecorateOneActivity.this,
								getResources().getString(R.string.network_error),
								Toast.LENGTH_LONG);
						AppLog.info(response.getResult());
						loadingView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
					}
					@Override
					public Object parseResponse(ResponseInfo<String> responseInfo) {
						try {
							// If parsing fails, buildTypes keeps its previous list, which starts
							// empty, and prefill still follows in onResult.
							buildTypes = DataUtil.parseDefList(responseInfo.result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return buildTypes;
					}
					@Override
					public void onResult(
							Object result) {
						// Both branches hide the loading view; server data is used first, and the
						// locally cached form is the fallback when the device request fails.
						DeyiUtils.markPushRead(IDecorateOneActivity.this, new DeyiUtils.UserDeviceCallback() {
							@Override
							public void onData(Object data) {
								// fillFormFromDevice accepts null and then leaves the form fields
								// as they are.
								fillFormFromDevice((UserDeviceInfo) data);
								loadingView.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(HttpException response, String msg) {
								fillFormFromCache();
								loadingView.setVisibility(View.GONE);
							}

							@Override
							public void onRequestStart() {

							}
							@Override
							public Object extractData(ResponseInfo<String> responseInfo) {
								return null;
							}
						});
					}
				});
    }

   /**
    * Shows a drop-down of building types under the checkbox, first building one with its dismiss
    * and selection listeners when the popup passed in is null.
    */
   private void showBuildTypePopup(DropDownPopupWindow popup, final CheckBox button, List<DefData> data, final BuildTypeHolder holder) {
		if (popup == null) {
			popup = new DropDownPopupWindow(IDecorateOneActivity.this, button, data);
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Unchecking on dismiss keeps the checkbox state in step with whether the list
					// is open, however it closes.
					button.setChecked(false);
				}
			});
			popup.setListener(new DropDownPopupWindow.ItemSelectListener() {
				@Override
				public void onItemSelected(DefData def) {
					// A selection updates both the visible text, which onClick validates as
					// decorateTypeValue, and the id that submitApplication sends.
					button.setText(def.getTitle());
					holder.buildTypeId = def.getId();
				}
			});
		}
		popup.showDropDown(button);
	}

	/**
	 * Stores the server data even when it is null, so a later apply creates a fresh
	 * UserDeviceInfo; otherwise it fills the fields and finds the type id by matching the stored
	 * type title against buildTypes.
	 */
	private void fillFormFromDevice(UserDeviceInfo data) {
		deviceInfo = data;
		if(deviceInfo != null) {
			nameEdit.setText(deviceInfo.getFormname());
			phoneEdit.setText(deviceInfo.getPhone());
			districtEdit.setText(deviceInfo.getCommunity());
			timeTypeBox.setText(deviceInfo.getDecorate_type());
			buildTypeHolder.buildTypeId = AppUtil.findIdByTitle(buildTypes, deviceInfo.getDecorate_type());
		}
	}

	/**
	 * Fallback prefill from a PracticalFunctionData saved under a fixed key in the user manager;
	 * nothing changes when none is stored, and the type id is looked up by title as in
	 * fillFormFromDevice.
	 */
	private void fillFormFromCache() {
		PracticalFunctionData data = (PracticalFunctionData) App.userManager.getObject(
				"PRACTICALFUNCTIONDATA_DATA",
				new TypeToken<PracticalFunctionData>() {}.getType());
		if (data != null) {
			nameEdit.setText(data.getName());
			phoneEdit.setText(data.getPhone_number());
			districtEdit.setText(data.getDistrict());
			timeTypeBox.setText(data.getBuilding_type());
			buildTypeHolder.buildTypeId = AppUtil.findIdByTitle(buildTypes, data.getBuilding_type());
		}
	}

	/**
	 * The holder must exist before loadInquiries, because the prefill callbacks at the end of the
	 * load chain write into it.
	 */
	private void initData() {
		buildTypeHolder = new BuildTypeHolder();
		loadInquiries();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.back_ll);
		nameLayout = (RelativeLayout)findViewById(R.id.name_layout);
		phoneLayout = (RelativeLayout)findViewById(R.id.phone_number_layout);
		qqLayout = (RelativeLayout)findViewById(R.id.qq_layout);
		districtLayout = (RelativeLayout)findViewById(R.id.district_layout);
		timeLayout = (RelativeLayout)findViewById(R.id.time_layout);
		bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
		presentLayout = (LinearLayout)findViewById(R.id.present_layout);
		nameEdit = (EditText) findViewById(R.id.name_et);
		qqEdit = (EditText) findViewById(R.id.qq_et);
		districtEdit = (EditText) findViewById(R.id.district_et);
		phoneEdit = (EditText) findViewById(R.id.phone_number_et);
		timeTypeBox = (CheckBox) findViewById(R.id.time_type_cb);
		tenPublicText = (TextView) findViewById(R.id.ten_public_text);
		guaranteeText = (TextView) findViewById(R.id.guarantee_text);
		nameText = (TextView) findViewById(R.id.name_text);
		phoneText = (TextView) findViewById(R.id.phone_number_text);
		qqText = (TextView) findViewById(R.id.qq_text);
		districtText = (TextView) findViewById(R.id.district_text);
		timeText = (TextView) findViewById(R.id.time_text);
		noticeText = (TextView) findViewById(R.id.notice_text);
		presentText = (TextView) findViewById(R.id.present_text);
		noticeTop = (TextView) findViewById(R.id.notice_top);
		noticeOne = (TextView) findViewById(R.id.notice_one);
		noticeTwo = (TextView) findViewById(R.id.notice_two);
		noticeThree = (TextView) findViewById(R.id.notice_three);
		applyButton = (Button) findViewById(R.id.apply_now_btn);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.retry_btn);

		// Applies the secondary typeface to the title, the inputs, the labels and the notices;
		// several of these label fields are held only for this call.
		ViewUtils.setSecondaryTypeface(new TextView[]{titleText, applyButton,
				timeTypeBox, nameEdit, phoneEdit, qqEdit, districtEdit,
				guaranteeText, nameText, phoneText, qqText, districtText,
				timeText, noticeText, presentText, noticeOne, noticeThree,
				noticeTop, noticeTwo});

		// The QQ row and bottom bar are removed and the present block is made invisible, which
		// keeps its space in the layout, leaving the name, phone, district and type rows in use.
		qqLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		presentLayout.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("\u6211\u8981\u88c5\u4fee");
		timeText.setText("\u623f\u5c4b\u7c7b\u578b");
		tenPublicText.setText(R.string.ten_free_content);
		tenPublicText.setTextColor(getResources()
				.getColor(R.color.blue8));
		applyButton.setBackgroundResource(R.drawable.apply_now_i_decorate_btn_bg);
		applyButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		timeTypeBox.setOnClickListener(this);
		retryButton.setOnClickListener(this);

	}

	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_bebefut);
		initViews();
		initData();
	}

	/**
	 * Reads the four trimmed inputs on every click, including back and retry, before dispatching
	 * on the view id.
	 */
	@Override
	public void onClick(View v) {

		nameValue = nameEdit.getText().toString().trim();
		phoneValue = phoneEdit.getText().toString().trim();
		communityValue = districtEdit.getText().toString().trim();
		decorateTypeValue = timeTypeBox.getText().toString().trim();

		switch (v.getId()) {
		case R.id.apply_now_btn:

			// All four values must be non-empty; the phone is then checked, and checkPhone returns
			// an error message or null when the number passes.
			if (!(TextUtils.isEmpty(nameValue) || TextUtils.isEmpty(phoneValue)
					|| TextUtils.isEmpty(communityValue) || TextUtils
					.isEmpty(decorateTypeValue))) {
				String phoneError = ValidationUtils.checkPhone(this, phoneValue);
				if (phoneError != null) {
					new MessageToast(this, phoneError, Toast.LENGTH_SHORT);
					return;
				}
				// deviceInfo is null when prefill came from the cache or returned nothing, so one
				// is created to carry the typed values.
				if(deviceInfo == null) {
					deviceInfo = new UserDeviceInfo();
				}
				deviceInfo.setFormname(nameValue);
				deviceInfo.setPhone(phoneValue);
				deviceInfo.setCommunity(communityValue);
				deviceInfo.setDecorate_type(decorateTypeValue);
				// The form is uploaded as device info first, and only its onData continues to the
				// handler that calls submitApplication; a failure hides the loading view without a
				// message here.
				DeyiUtils.uploadDeviceInfo(IDecorateOneActivity.this, deviceInfo,
						new DeyiUtils.UserDeviceCallback() {

					@Override
					public void onRequestStart() {
						loadingView.setVisibility(View.VISIBLE);
					}

					@Override
					public Object extractData(ResponseInfo<String> responseInfo) {
						return null;
					}

					@Override
					public void onData(Object data) {
						// The handler receives 0 and the four form values along with the callback
						// whose run starts the application request.
						new DeyiUtils.PracticalFunctionHandler(IDecorateOneActivity.this, new DeyiUtils.VoidCallback() {
							@Override
							public void run() {
								submitApplication();
							}
						},  0, nameValue, phoneValue, communityValue, decorateTypeValue);
					}

					@Override
					public void onFailure(HttpException response, String msg) {
						loadingView.setVisibility(View.GONE);
					}
				}, true, false);
			} else {
				// Only the first empty field, in the order name, phone, community, type, gets a
				// message, so the user fixes them one at a time.
				if (TextUtils.isEmpty(nameValue)) {
					Toast.makeText(
							IDecorateOneActivity.this,
							getResources().getString(R.string.tos_name_content),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(phoneValue)) {
					// For an empty phone the untrimmed text is passed to checkPhone, and its
					// message is shown when it returns one.
					String err = ValidationUtils.checkPhone(this, phoneEdit
							.getText().toString());
					if(err != null) {
						new MessageToast(this, err, Toast.LENGTH_SHORT);
						return;
					}
				} else if (TextUtils.isEmpty(communityValue)) {
					Toast.makeText(
							IDecorateOneActivity.this,
							getResources().getString(
									R.string.tos_district_content),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(decorateTypeValue)) {

					Toast.makeText(
							IDecorateOneActivity.this,
							getResources().getString(
									R.string.tos_status_content),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.back_ll:
			finish();
			break;
		case R.id.retry_btn:
			// Retry hides the error view and restarts the whole chain, including the inquiry
			// request.
			errorView.setVisibility(View.GONE);
			loadInquiries();
			break;
		case R.id.time_type_cb:
			// The current buildTypes list and the shared holder are handed over, so a choice
			// writes its id where submitApplication reads it.
			showBuildTypePopup(buildTypePopup, timeTypeBox, buildTypes, buildTypeHolder);
			break;
		}
	}

	/**
	 * Every close of this screen, by the back button or after a successful application, plays the
	 * slide-out-to-right transition after finishing.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}
}
