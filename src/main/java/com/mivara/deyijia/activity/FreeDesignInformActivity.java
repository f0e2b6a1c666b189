/*
 * Collects the house details for a free-design request, starting from an InquiresData passed in
 * the intent and sending the edited copy back to the server. onCreate reads that object, fills the
 * form from it and starts a chain of three list requests that feeds the drop-down choices.
 * Drop-downs, the city picker and the date picker write straight into the shared inquiry object.
 * Submit checks the required fields and shows progressDialog. A local photo is uploaded first and
 * its returned URL then goes into the edit request. Once that request succeeds, finish() decides
 * whether to hand the inquiry back to the caller or to open the next screen.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.fragment.DatePickerFragment;
import com.mivara.deyijia.util.AppLog;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ImageSaver;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.DropDownPopupWindow;
import com.mivara.deyijia.widget.InputWatcher;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Acts as its own click listener, date-picker listener and close-dialog listener, so every
 * callback shares the same inquiry and view fields.
 */
public class FreeDesignInformActivity extends BaseActivity implements View.OnClickListener, DatePickerFragment.DatePickerListener, ConfirmDialog.ConfirmListener {

	public static final String PICTURE_ID_EXTRA = "picture_id";
	public static final String INQUIRES_ID_EXTRA = "inquires_id";
	/**
	 * Key for the serialized InquiresData; it must be present, because initViews and initData call
	 * methods on it without a null check.
	 */
	public static final String HOME_DATA_EXTRA = "home_data";
	/**
	 * Key under which the edited inquiry is returned by finish() when the caller did not ask for
	 * the follow-up flow.
	 */
	public static final String BACK_DATA_EXTRA = "back_data";
	/**
	 * When true, finish() follows the follow-up flow (inquiry dialog, then
	 * FreeDesignAccomplishActivity) instead of returning a result.
	 */
	public static final String NEED_RESULT_EXTRA = "need_result";

	private ImageView bannerView;
	private TextView titleText, closeText;
	private CheckBox houseTypeCheck, budgetCheck, styleCheck,planTimeCheck;
	private TextView communityAreaText;
	private EditText communityNameEdit, areaEdit;
    private TextView areaUnitText;
	private TextView spareText1, spareText2, spareText3, spareText4, spareText5, spareText6, spareText7;


	private ImageView photoImageView;
	private Button modifyButton;
	private TextView photoHintText;
	private Button submitButton;
	private String pictureId;
	private String inquiresId;
	private String provinceName;
	private String cityName;
	private String regionName;
	private InquiresData inquiry;
	/**
	 * Either a web URL, treated as already uploaded, or a local file path that must be uploaded
	 * before submitting; empty means no photo.
	 */
	private String imagePath;
	private InputWatcher communityWatcher, areaWatcher;
	private ConfirmDialog closeDialog;
	private LoadingDialog progressDialog;

	private ArrayList<DefData> styleList;
	private ArrayList<DefData> priceRangeList;
	private ArrayList<DefData> houseTypeList;

	/**
	 * Each holder keeps the id last chosen in its drop-down, seeded in initData from the ids
	 * already stored on inquiry.
	 */
	private SelectionHolder styleSelection;
	private SelectionHolder budgetSelection;
	private SelectionHolder houseTypeSelection;

	private DropDownPopupWindow stylePopup;
	private DropDownPopupWindow budgetPopup;
	private DropDownPopupWindow houseTypePopup;
	private boolean pickerDismissing;
	private DatePickerFragment datePicker;
	/**
	 * Set only after the server accepts the edit; finish() then returns RESULT_OK with the inquiry
	 * instead of clearing its modify flag.
	 */
	private boolean resultModified;
	private boolean needResult;
	/**
	 * Filled by onResponse and read by onSuccess, so it carries the uploaded URL from one upload
	 * callback to the next.
	 */
	private String uploadedImageUrl;
	private View nameLayout;
	private View phoneLayout;
	private View loadingView;
	private DisplayImageOptions imageOptions;
	
	/**
	 * Drives the upload step of a submit. It relies on progressDialog already existing, which the
	 * submit click guarantees before uploadPhoto runs.
	 */
	private ImageCompressor.UploadCallback uploadCallback = new ImageCompressor.UploadCallback() {

		@Override
		public void onStart() {
			progressDialog.setState("上传户型图…");
		}

		// Takes the image URL from the "url" key of the JSON body. Returning true lets the upload
		// proceed to onSuccess; on a parse error the dialog is closed and false is returned.
		@Override
		public boolean onResponse(String body) {
			try {
				JSONObject json = new JSONObject(body);
				uploadedImageUrl = json.getString("url");
				return true;
			} catch (JSONException e) {
				progressDialog.dismiss();
				new MessageToast(FreeDesignInformActivity.this, getString(R.string.pars_data_error), Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
			return false;
		}
		
		// Continues the submit once the photo is stored, passing the server URL so it is sent as
		// "images".
		@Override
		public void onSuccess() {
			submitInquiry(uploadedImageUrl);
		}
		
		@Override
		public void onProgress(long current, long total, boolean isUploading) {}
		
		// Ends the submit without posting the inquiry; the form stays as it was, so the user can
		// try again.
		@Override
		public void onFailure() {
			progressDialog.dismiss();
			new MessageToast(FreeDesignInformActivity.this, getString(R.string.upload_user_failed), Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Second link of the loading chain started by loadStyles. On failure it still moves on to
	 * loadGoodAtStyles, so the loading view is hidden even when an earlier list is missing.
	 */
	private void loadPriceRanges() {
		RequestParams params = new RequestParams();
		BaseApplication.httpUtils.send(FreeDesignInformActivity.this,
				HttpRequest.HttpMethod.POST,
				"https://api.example/apiv1/def-price-range/list",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg, String message) {
                        new MessageToast(FreeDesignInformActivity.this,
                                FreeDesignInformActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
						AppLog.info(arg.getResult());
						// Continuing after a network error keeps the chain going; the list for
						// this request stays null.
						loadGoodAtStyles();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg) {
						try {
							priceRangeList = DataUtil.parseDefList(arg.result);
						} catch (Exception e) {
							e.printStackTrace();
                            new MessageToast(FreeDesignInformActivity.this,
                                    FreeDesignInformActivity.this.getResources().getString(R.string.pars_data_error), Toast.LENGTH_SHORT);
						} finally {
							// In finally, so the next request runs whether parsing succeeded or
							// threw.
							loadGoodAtStyles();
						}
					}
				});
	}

	/**
	 * First of three chained requests: loadStyles, then loadPriceRanges, then loadGoodAtStyles.
	 * Each one starts the next from both its failure and success callbacks.
	 */
	private void loadStyles() {
		RequestParams params = new RequestParams();
		BaseApplication.httpUtils.send(FreeDesignInformActivity.this,
				HttpRequest.HttpMethod.POST,
				"https://api.example/apiv1/def-style/list",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg, String message) {
                        new MessageToast(FreeDesignInformActivity.this,
                                FreeDesignInformActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
						AppLog.info(arg.getResult());
						loadPriceRanges();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg) {
						try {
							houseTypeList = DataUtil.parseDefList(arg.result);
						} catch (Exception e) {
							e.printStackTrace();
                            new MessageToast(FreeDesignInformActivity.this,
                                    FreeDesignInformActivity.this.getResources().getString(R.string.pars_data_error), Toast.LENGTH_SHORT);
						} finally {
							// Starts the next request even when parsing failed.
							loadPriceRanges();
						}
					}
				});
	}

	/**
	 * Last link of the chain and the only one that hides the loading view shown in initData.
	 */
	private void loadGoodAtStyles() {
		RequestParams params = new RequestParams();
		BaseApplication.httpUtils.send(FreeDesignInformActivity.this,
		HttpRequest.HttpMethod.POST,
		"https://api.example/apiv1/def-goodat-style/list",
		params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg, String message) {
				// The view is hidden on both outcomes, so a failed list never leaves the form
				// covered.
				loadingView.setVisibility(View.GONE);
                new MessageToast(FreeDesignInformActivity.this,
                        FreeDesignInformActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
				AppLog.info(arg.getResult());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg) {
				loadingView.setVisibility(View.GONE);
				try {
					styleList = DataUtil.parseDefList(arg.result);
				} catch (Exception e) {
					e.printStackTrace();
                    new MessageToast(FreeDesignInformActivity.this,
                            FreeDesignInformActivity.this.getResources().getString(R.string.pars_data_error), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Builds the edit request from the fields stored on inquiry and the ids from the intent. An
	 * empty uploadedImageUrl means no "images" field is sent, which covers both "no photo" and
	 * "photo is already a web URL".
	 */
	private void submitInquiry(final String uploadedImageUrl) {
		RequestParams params = new RequestParams();
		boolean hasRoleId = false;
		if (App.userManager.isLoggedIn()) {
			params.addBodyParameter("uid", App.userManager.getUid());
			params.addBodyParameter("roleid", String.valueOf(1));
			hasRoleId = true;
		}
		// roleid is added at most once. If the user is logged in, the first block has already
		// added it, and hasRoleId stops a second copy.
		if (App.userManager.isUserIdSet()) {
			params.addBodyParameter("union_id", App.userManager.getUnionId());
			if (!hasRoleId) {
				params.addBodyParameter("roleid",  String.valueOf(1));
			}
		}
		params.addBodyParameter("f_picture_id", pictureId);
		params.addBodyParameter("id", inquiresId);
		params.addBodyParameter("real_name",inquiry.getReal_name());
		params.addBodyParameter("mobile",inquiry.getMobile());
		params.addBodyParameter("province", inquiry.getProvince());
		params.addBodyParameter("city", inquiry.getCity());
		params.addBodyParameter("region", inquiry.getRegion());
		params.addBodyParameter("community", inquiry.getCommunity());
		params.addBodyParameter("house_area", inquiry.getHouse_area());
		params.addBodyParameter("house_type_id", inquiry.getHouse_type_id());
		params.addBodyParameter("inquires_budget", inquiry.getInquires_budget());
		params.addBodyParameter("f_picture_id", pictureId);

		// Style and finish date are optional and are sent only when non-empty, unlike the required
		// fields above, which are sent as they are.
		String style = inquiry.getHouse_style_id();
		if (!TextUtils.isEmpty(style)) {
			params.addBodyParameter("house_style_id", style);
		}
		String finishDate = inquiry.getHouse_finish_date();
		if (!TextUtils.isEmpty(finishDate)) {
			// The picker stores dates as yyyy-MM-dd, and the request gets a midnight time
			// appended. For example, "0007-03-09" is sent as "0007-03-09 00:00:00".
			params.addBodyParameter("house_finish_date", finishDate + " 00:00:00");
		}
		// Only a freshly uploaded URL is sent here; the submit click passes "" when the photo is
		// already on the server.
		if (!TextUtils.isEmpty(uploadedImageUrl)) {
			params.addBodyParameter("images", uploadedImageUrl);
		}
		BaseApplication.httpUtils.send(FreeDesignInformActivity.this,
				HttpRequest.HttpMethod.POST,
				"https://api.example/apiv1/new-inquires/edit",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						progressDialog.setState("提交家资料…");
					}

					@Override
					public void onFailure(HttpException arg, String message) {
						progressDialog.dismiss();
						loadingView.setVisibility(View.GONE);
						// A null message, an unknown-host error or a timeout is shown as a
						// connection failure. Any other message is treated as an error body from
						// the server.
						if (message == null || message.contains("java.net.UnknownHostException") || message
								.contains("timed out")) {
							new MessageToast(FreeDesignInformActivity.this,
                                    FreeDesignInformActivity.this.getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
						} else {
							// Tries to read the response as ErrorData JSON to show the server's
							// own message, and falls back to a generic error toast if parsing
							// fails.
							Gson parser = new Gson();
							Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
							}.getType();
							try {
								ErrorData error = parser.fromJson(arg.getResult(), type);
                                new MessageToast(FreeDesignInformActivity.this, error.error.getMessage(),
                                        Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("login err--" + arg.getResult());
                                new MessageToast(FreeDesignInformActivity.this,
                                        FreeDesignInformActivity.this.getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> arg) {
						if (arg.result.contains("1")) {
							return true;
						} else {
							return false;
						}
					}

					// Runs after parseResponse and receives its Boolean. It closes the progress
					// dialog started by the submit click.
					@Override
					public void onResult(Object result) {
						progressDialog.dismiss();
						// The inquiry keeps the new server URL, so the object returned by finish()
						// points at the uploaded image.
						if (!TextUtils.isEmpty(uploadedImageUrl)) {
							inquiry.setImages(uploadedImageUrl);
						}
						// Success sets resultModified before finish(), which makes finish() return
						// RESULT_OK with BACK_DATA_EXTRA when needResult is false.
						boolean success = (Boolean) result;
						if (success) {
                            new MessageToast(FreeDesignInformActivity.this,
                                    FreeDesignInformActivity.this.getResources().getString(R.string.update_house_info_success),
                                    Toast.LENGTH_SHORT);
							resultModified = true;
							finish();
						} else {
                            new MessageToast(FreeDesignInformActivity.this,
                                    FreeDesignInformActivity.this.getResources().getString(R.string.update_house_info_fail),
                                    Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * Opens a drop-down of DefData choices under anchor. The type code decides which pair of
	 * id/title fields on inquiry is set: 0 for house type, 1 for budget, 3 for style.
	 */
	private void showOptionPopup(DropDownPopupWindow popup, final CheckBox anchor, List<DefData> datas, final SelectionHolder holder, final int type) {
		// A new window is built when the passed popup is null; its dismiss listener unchecks the
		// anchor CheckBox.
		if (popup == null) {
			popup = new DropDownPopupWindow(this, anchor, datas);
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					anchor.setChecked(false);
				}
			});
			popup.setListener(new DropDownPopupWindow.ItemSelectListener() {
				
				@Override
				public void onItemSelected(DefData data) {
					String id = data.getId();
					String title = data.getTitle();
					anchor.setText(title);
					holder.selectedId = id;
					// The anchor text and holder are updated for any type, but inquiry changes
					// only for 0, 1 and 3.
					switch (type) {
					case 0:
						inquiry.setHouse_type_id(id);
						inquiry.setHouse_type_id_title(title);
						break;
						
					case 1:
						inquiry.setInquires_budget(id);
						inquiry.setInquires_budget_title(title);
						break;

					case 3:
						inquiry.setHouse_style_id(id);
						inquiry.setHouse_style_id_title(title);
						break;
					}
				}
			});
		}
		// Shown below anchor with whatever list was passed in, which is null if that list's
		// request failed.
		popup.showDropDown(anchor);
	}

	/**
	 * 上传图片
	 * @param photoPath
     */
	private void uploadPhoto(String photoPath) {
		// Compression and upload happen in ImageCompressor; the result comes back through
		// uploadCallback, which then calls submitInquiry.
		ImageCompressor.uploadImage(this, App.userManager.getUid(), App.userManager.getRoleId(), photoPath, uploadCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews runs before initData, because initData reads inquiry and the watchers and
		// holders that initViews sets up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_design_information_activity);
		initViews();
		initData();
	}
	
	private void initViews() {
		titleText = (TextView) findViewById(R.id.title);
		closeText = (TextView) findViewById(R.id.close);

		bannerView = (ImageView) findViewById(R.id.info_banner);
		
		bannerView.setVisibility(View.VISIBLE);

		loadingView = findViewById(R.id.loading);

		nameLayout = findViewById(R.id.name_ll);
		phoneLayout = findViewById(R.id.phone_ll);
		nameLayout.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.GONE);

		communityAreaText = (TextView) findViewById(R.id.community_area);
		communityNameEdit = (EditText) findViewById(R.id.community_name);

		areaEdit = (EditText) findViewById(R.id.area_edit);
		areaUnitText = (TextView) findViewById(R.id.area_unit);
		houseTypeCheck = (CheckBox) findViewById(R.id.house_edit);
		budgetCheck = (CheckBox) findViewById(R.id.cost_edit);
		styleCheck = (CheckBox) findViewById(R.id.style_edit);
		planTimeCheck = (CheckBox) findViewById(R.id.plan_time);


		photoImageView = (ImageView) findViewById(R.id.hxschuan);

		modifyButton = (Button) findViewById(R.id.modification);
		submitButton = (Button) findViewById(R.id.free_design_submit);

		photoHintText = (TextView) findViewById(R.id.djschxt);
		datePicker = DatePickerFragment.newInstance(this);

		// inquiry is the object every other part of the screen reads and changes; edits are made
		// to it directly.
		inquiry = (InquiresData) getIntent().getSerializableExtra(HOME_DATA_EXTRA);
		
		// The watchers are built after inquiry is read, because each one is given that object.
		communityWatcher = new InputWatcher(2, inquiry);
		areaWatcher = new InputWatcher(3, inquiry);


		communityNameEdit.addTextChangedListener(communityWatcher);
		areaEdit.addTextChangedListener(areaWatcher);

		styleSelection = new SelectionHolder();
		budgetSelection = new SelectionHolder();
		houseTypeSelection = new SelectionHolder();

        // The same placeholder drawable is used while loading, for an empty URI and on failure, so
        // an empty imagePath shows the upload placeholder.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.btn_uploading_bg)
                .showImageForEmptyUri(R.drawable.btn_uploading_bg)
                .considerExifParams(true)

                .showImageOnFail(R.drawable.btn_uploading_bg)
                .cacheOnDisk(true)
                .build();
		
		ViewUtils.setSecondaryTypeface(new TextView[]{
                submitButton,
                planTimeCheck,
                modifyButton,
				submitButton,
                titleText, closeText,
                communityAreaText,
				houseTypeCheck, budgetCheck, styleCheck,
				communityNameEdit, areaEdit, areaUnitText,
                spareText1, spareText2, spareText3, spareText4, spareText5, spareText6, spareText7});
		titleText.setText("申请免费设计");
		closeText.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		
		submitButton.setOnClickListener(this);
		communityAreaText.setOnClickListener(this);
		houseTypeCheck.setOnClickListener(this);
		budgetCheck.setOnClickListener(this);
		styleCheck.setOnClickListener(this);
		planTimeCheck.setOnClickListener(this);
		modifyButton.setOnClickListener(this);
		closeText.setOnClickListener(this);
		photoImageView.setOnClickListener(this);

	}
	
	/**
	 * Fills the form from inquiry, reads the extras, then starts the list requests; the loading
	 * view stays up until the last request returns.
	 */
	private void initData() {
		// Shown first and hidden by loadGoodAtStyles at the end of the chain, or by a failed
		// submit.
		loadingView.setVisibility(View.VISIBLE);

		pictureId = getIntent().getStringExtra(PICTURE_ID_EXTRA);
		inquiresId = getIntent().getStringExtra(INQUIRES_ID_EXTRA);
		needResult = getIntent().getBooleanExtra(NEED_RESULT_EXTRA, false);

		String province = inquiry.getProvince();
		String city = inquiry.getCity();
		String region = inquiry.getRegion();
		// The area label is filled only when province, city and region are all non-empty, and
		// repeated names are merged.
		if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(region)) {
			StringBuffer buffer = new StringBuffer();
			// For example, "A","A","A" gives "A"; "A","A","B" gives "AB"; "A","C","B" gives "ACB".
			if (province.equals(city) && city.equals(region)) {
				buffer.append(province);
			} else if (province.equals(city)) {
				buffer.append(city);
				buffer.append(region);
			} else {
				buffer.append(province);
				buffer.append(city);
				buffer.append(region);
			}
			communityAreaText.setText(buffer);
		}
		String community = inquiry.getCommunity();
		if (!TextUtils.isEmpty(community)) {
			communityNameEdit.setText(community);
		}
		String area = inquiry.getHouse_area();
		if (!TextUtils.isEmpty(area)) {
			// The stored area may carry a unit suffix, which is removed for editing. For example,
			// "120平米" becomes "120".
			areaEdit.setText(area.replaceAll("平米", ""));
		}
		// Setting the holder's selectedId along with the title keeps the drop-down state in line
		// with inquiry.
		String houseType = inquiry.getHouse_type_id();
		if (!TextUtils.isEmpty(houseType)) {
			houseTypeCheck.setText(inquiry.getHouse_type_id_title());
			houseTypeSelection.selectedId = houseType;
		}
		String budget = inquiry.getInquires_budget();
		if (!TextUtils.isEmpty(budget)) {
			budgetCheck.setText(inquiry.getInquires_budget_title());
			budgetSelection.selectedId = budget;
		}
		String style = inquiry.getHouse_style_id();
		if (!TextUtils.isEmpty(style)) {
			styleCheck.setText(inquiry.getHouse_style_id_title());
			styleSelection.selectedId = style;
		}

		String timeStr = inquiry.getHouse_finish_date();
		if (!TextUtils.isEmpty(timeStr)) {
			planTimeCheck.setText(timeStr);
		}
		// imagePath starts as the stored image; a web URL here means submit will not upload it
		// again.
		imagePath = inquiry.getImages();
		// The last argument is true for a non-web (local) path and false for a web URL.
		if (!ImageSaver.isWebUrl(imagePath)) {
			ImageLoader2.displayImage(photoImageView, imagePath, photoImageView.getLayoutParams().width, imageOptions, true);
		} else {
			ImageLoader2.displayImage(photoImageView, imagePath, photoImageView.getLayoutParams().width, imageOptions, false);
		}
		
		if (TextUtils.isEmpty(imagePath)) {
			photoHintText.setVisibility(View.VISIBLE);
		} else {
			photoHintText.setVisibility(View.GONE);
		}
		
		// Starts the three-request chain; the drop-downs are usable only after the matching
		// request has filled its list.
		loadStyles();
	}

		/**
		 * Shows the shared datePicker with a centered custom title view; the chosen date comes
		 * back through onDateSelected.
		 */
		public void showDatePicker(String title) {
			TextView titleView = new TextView(this);
			titleView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			titleView.setTextColor(getResources().getColor(R.color.gray14));
			titleView.setTextSize(15);
			titleView.setPadding(0,
					getResources().getDimensionPixelOffset(R.dimen.dp_length_10),
					0,
					getResources().getDimensionPixelOffset(R.dimen.dp_length_10));
			titleView.setGravity(Gravity.CENTER);
			titleView.setText(title);
			titleView.setTypeface(App.fallbackTypeface);
			datePicker.setCustomTitle(titleView);
			datePicker.show(getSupportFragmentManager(), "timePicker");
			setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pickerDismissing = false;
				}
			}, 1000);
		}
		
		@Override
		public void onDateSelected(int year, int month, int day) {
			StringBuffer buffer = new StringBuffer();
			// Four-digit year, then two-digit month and day. For example, year 7, month 3, day 9
			// gives "0007-03-09".
			buffer.append(String.format("%04d", year));
			buffer.append("-");
			buffer.append(String.format("%02d", month));
			buffer.append("-");
			buffer.append(String.format("%02d", day));
			inquiry.setHouse_finish_date(buffer.toString());
			planTimeCheck.setText(buffer);
			planTimeCheck.setChecked(false);
			hideKeyboard();
		}

	@Override
	public void onConfirm(Object data) {
		finish();
	}

	@Override
	public void onCancel() {
		
	}

	/**
	 * Picker dismiss callback; it unchecks the time check box so it no longer looks selected.
	 */
	@Override
	public void onDismiss() {
		pickerDismissing = false;
		planTimeCheck.setChecked(false);
		hideKeyboard();
	}

	/**
	 * Mutable box so the drop-down item listener can record the chosen id on an object the
	 * activity keeps.
	 */
	private class SelectionHolder {
		public String selectedId;
	}

	@Override
	public void hideKeyboard() {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void finish() {
		// In this branch nothing closes the screen unless inquiry is non-null.
		if (needResult) {
			if (inquiry != null) {
				if (inquiry.isModify()) {
					// For a modified inquiry the screen stays open until the user picks in the
					// dialog. Only then is the accomplish screen opened and super.finish() called,
					// bypassing this override.
					DeyiUtils.showInquiryDialogWithData(FreeDesignInformActivity.this, 
							new DeyiUtils.InquiryCallback() {
						@Override
						public void onInquirySelected(com.mivara.deyijia.data.InquiresData data) {
							Intent intent = new Intent(FreeDesignInformActivity.this, FreeDesignAccomplishActivity.class);
							intent.putExtra("sid", pictureId);
							intent.putExtra("id", inquiresId);
							startActivity(intent);
							FreeDesignInformActivity.super.finish();
							overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
						}
					}, inquiry);
				} else {
					super.finish();
					overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
				}
			}
		} else {
			// resultModified is true only after a successful submit, so cancelled edits return no
			// data.
			if (resultModified) {
				Intent intent = new Intent();
				intent.putExtra(BACK_DATA_EXTRA, inquiry);
				setResult(RESULT_OK, intent);
				super.finish();
				overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
			} else {
				// Clears the modify flag on the shared inquiry when leaving without a successful
				// submit.
				inquiry.setModify(false);
				super.finish();
				overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 is accepted alongside RESULT_OK; anything else is ignored.
        if (resultCode != Activity.RESULT_OK && resultCode != 3) {
            return;
        }

		// Photo picker case: only the first chosen photo is used, and it becomes a local imagePath
		// that submit will upload.
		switch (requestCode) {
			// photo picker
			case 17: {
				if (data != null) {
					List<PhotoChooseData> photos = (List<PhotoChooseData>) data.getSerializableExtra("imgList");
					if (photos != null && photos.size() > 0) {
						String path = photos.get(0).getFilePath();
						photoHintText.setVisibility(View.GONE);
						imagePath = path;
						ImageLoader2.displayImage(photoImageView, path, photoImageView.getLayoutParams().width, imageOptions, true);
					}
				}
			}
			break;

			// city selection
			case 36: {
				// City picker case: each of province, city and region replaces the stored value
				// only when non-empty, so a partial result keeps the earlier parts.
				if (data != null) {
					Bundle bundle = data.getExtras();
					String province = bundle.getString("province");
					if (!TextUtils.isEmpty(province)) {
						provinceName = province;
						inquiry.setProvince(provinceName);
					}

					String city = bundle.getString("city");
					if (!TextUtils.isEmpty(city)) {
						cityName = city;
						inquiry.setCity(cityName);
					}

					String region = bundle.getString("region");
					if (!TextUtils.isEmpty(region)) {
						regionName = region;
						inquiry.setRegion(regionName);
					}

					String show = bundle.getString("show");
					if (!TextUtils.isEmpty(show)) {
						communityAreaText.setText(show);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.close: {
				if (closeDialog == null) {
					// The dialog is created once and reused; confirming it calls onConfirm, which
					// runs finish().
					closeDialog = new ConfirmDialog(this, R.style.Dialog, this);
				}
				closeDialog.show();
			}
			break;

			case R.id.community_area: {//选择城市
				Intent intent = new Intent(FreeDesignInformActivity.this, ProvinceSelectActivity.class);
				// The request code 36 here must match the city case in onActivityResult.
				startActivityForResult(intent, 36);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
			break;

			case R.id.house_edit: {
				hideKeyboard();
				// Type code 0 tells showOptionPopup to write house-type fields on inquiry.
				showOptionPopup(houseTypePopup, houseTypeCheck, houseTypeList, houseTypeSelection, 0);
			}
			break;

			case R.id.cost_edit: {
				hideKeyboard();
				showOptionPopup(budgetPopup, budgetCheck, priceRangeList, budgetSelection, 1);
			}
			break;


			case R.id.style_edit: {
				hideKeyboard();
				showOptionPopup(stylePopup, styleCheck, styleList, styleSelection, 3);
			}
			break;

			case R.id.plan_time: {
				hideKeyboard();
				showDatePicker("交房时间");
			}
			break;

			case R.id.hxschuan: {//选择户型图
				// With no photo a tap opens the picker; otherwise it opens a full-screen viewer of
				// the current image.
				if (TextUtils.isEmpty(imagePath)) {
					choosePhotos(1, 17);
				} else {
					Intent intent = new Intent(this, PhotoViewActivity.class);
					ArrayList<String> imgList = new ArrayList<String>();
					imgList.add(imagePath);
					DataPhotoView datas = new DataPhotoView();
					datas.setImageLists(imgList);
					datas.setPosition(0);
					datas.setIsHide(true);
					intent.putExtra("DataPhotoViewDatas", datas);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				}
			}
			break;

			case R.id.modification: {
				choosePhotos(1, 17);
			}
			break;

			case R.id.free_design_submit: {//提交
				// The required fields are checked through the text on screen, not through inquiry.
				// Style, plan time and photo are optional.
				if (TextUtils.isEmpty(communityAreaText.getText())
						|| TextUtils.isEmpty(communityNameEdit.getText())
						|| TextUtils.isEmpty(areaEdit.getText())
						|| TextUtils.isEmpty(houseTypeCheck.getText())
						|| TextUtils.isEmpty(budgetCheck.getText())
				) {
					new MessageToast(this, "请正确填写带\"*\"内容！", Toast.LENGTH_SHORT);
					return;
				}
				// The dialog must exist before either path below, since uploadCallback and
				// submitInquiry both update and dismiss it.
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(this, R.style.Dialog);
				}
				progressDialog.show();
				// A web URL or an empty path skips the upload and submits straight away; a local
				// path is uploaded first and submitted from uploadCallback.
				if (ImageSaver.isWebUrl(imagePath) || TextUtils.isEmpty(imagePath)) {
					submitInquiry("");
				} else {
					uploadPhoto(imagePath);
				}
			}
			break;
		}
	}

}
