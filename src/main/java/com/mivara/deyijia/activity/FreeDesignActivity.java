/*
 * Collects a name, phone number and region for a design inquiry, optionally uploads the inquiry's
 * local image, then posts the inquiry and opens a follow-up screen. onCreate builds the views and
 * then asks DeyiUtils for the current inquiry; its callback stores it, hands it to the two input
 * watchers and fills the form. The apply click validates the form and shows a loading dialog, then
 * either uploads the image or calls submitInquiry directly. The upload listener's onSuccess also
 * ends in submitInquiry. The inquiry, pictureId and imageUrl fields carry state across these
 * steps, and inquiry must be set by the callback before apply or a region result, since both
 * dereference it without a null check.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageSaver;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.InputWatcher;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeDesignActivity extends BaseActivity implements View.OnClickListener{
	
	private View loadingView;
	private TextView titleText;
	private ImageButton backButton;
	private Button applyButton;
	
	private EditText nameInput;
	private EditText phoneInput;
	private TextView provinceText;
	private TextView infoText;
	private ImageView bannerImage;
	
	private LoadingDialog loadingDialog;
	private InputWatcher nameWatcher;
	private InputWatcher phoneWatcher;
	
	private InquiresData inquiry;
	private String province;
	private String city;
	private String region;
	
	/**
	 * Hides the loading view first, even when inquiry is null, so the spinner from onCreate never
	 * stays up after the callback.
	 */
	private void populateFields() {
		loadingView.setVisibility(View.GONE);
		if (inquiry == null)
			return;

		String name = inquiry.getReal_name();
		if (!TextUtils.isEmpty(name))
			nameInput.setText(name);

		String phone = inquiry.getMobile();
		if (!TextUtils.isEmpty(phone))
			phoneInput.setText(phone);

		province = inquiry.getProvince();
		city = inquiry.getCity();
		region = inquiry.getRegion();

		// The region label is shown only when all three parts are non-empty. Repeated parts are
		// collapsed: province "A", city "A", region "A" shows "A", and province "A", city "A",
		// region "B" shows "AB".
		if (!(TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(region))) {
			StringBuffer show = new StringBuffer();
			if (province.equals(city) && city.equals(region))
				show.append(province);

			else if (province.equals(city)) {
				show.append(city);
				show.append(region);
			}

			else {
				show.append(province);
				show.append(city);
				show.append(region);
			}

			provinceText.setText(show);
		}
	}

	/**
	 * Called right after loadInquiry replaces inquiry and before the fields are filled, so both
	 * watchers refer to the object that submitInquiry later reads.
	 */
	private void bindWatchers() {
		nameWatcher.setData(inquiry);
		phoneWatcher.setData(inquiry);
	}
	

	/**
	 * Builds the POST body from the inquiry plus pictureId and imageUrl. It is reached either
	 * straight from the apply click or from the upload listener after a successful upload.
	 * Optional fields (community, house area, house type, budget, images) are left out when empty,
	 * while name, mobile and the three region parts are always added as they are.
	 */
	private void submitInquiry() {

		RequestParams params = new RequestParams();
		// Records whether "roleid" was already given to addBodyParameter, so a logged-in user with a union id
		// gets it only once. Either condition alone sets it to 1.
		int roleid = 0;
		if(App.userManager.isLoggedIn()){
			params.addBodyParameter("uid",App.userManager.getUid());
			params.addBodyParameter("roleid", String.valueOf(1));
			roleid = 1;
		}
		if (App.userManager.isUserIdSet()) {
			params.addBodyParameter("union_id", App.userManager.getUnionId());
			if (roleid == 0) {
				params.addBodyParameter("roleid", String.valueOf(1));
			}
		}
		
		params.addBodyParameter("real_name", inquiry.getReal_name());
		params.addBodyParameter("mobile", inquiry.getMobile());
		params.addBodyParameter("province", inquiry.getProvince());
		params.addBodyParameter("city", inquiry.getCity());
		params.addBodyParameter("region", inquiry.getRegion());

		String community = inquiry.getCommunity();
		if (!TextUtils.isEmpty(community))
			params.addBodyParameter("community", community);

		String area = inquiry.getHouse_area();
		if (!TextUtils.isEmpty(area))
			params.addBodyParameter("house_area", area);

		String type = inquiry.getHouse_type_id();
		if (!TextUtils.isEmpty(type))
			params.addBodyParameter("house_type_id", type);

		String budget = inquiry.getInquires_budget();
		if (!TextUtils.isEmpty(budget))
			params.addBodyParameter("inquires_budget", budget);

		// pictureId comes from the "sid" intent extra read in onClick, so it is null when the
		// activity was started without that extra.
		params.addBodyParameter("f_picture_id",pictureId);

		if (!TextUtils.isEmpty(imageUrl))
			params.addBodyParameter("images", imageUrl);

		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/new-inquires/create", params, new RequestCallBack<String>() {

			// Reads the "id" member of the top-level JSON object and converts it to an Integer;
			// onResult below casts its result back to Integer.
			@Override
			public Object parseResponse(ResponseInfo<String> response) {
				Type type = new TypeToken<Integer>() {
				}.getType();
				JsonElement content = new JsonParser().parse(response.result).getAsJsonObject().get("id");
				Gson parser = new Gson();
				int id = parser.fromJson(content, type);
				return id;
			}

			@Override
			public void onResult(Object result) {
				loadingDialog.dismiss();
				loadingView.setVisibility(View.GONE);
				// A null result shows a failure toast. A non-positive id only closes the dialog
				// and stays on this page without a message.
				if (result != null) {
					int id = (Integer) result;
					if (id > 0) {
						// For a modified inquiry the next page opens from the DeyiUtils
						// callback instead of at once.
						if (inquiry.isModify()) {
							DeyiUtils.showInquiryDialogWithData(FreeDesignActivity.this, new DeyiUtils.InquiryCallback() {

								@Override
								public void onInquirySelected(InquiresData d) {
									openNextPage(String.valueOf(id));
								}
							}, inquiry);
						}
						else
							openNextPage(String.valueOf(id));
					}
				}
				else
					new MessageToast(FreeDesignActivity.this, "申请失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(HttpException exception, String error) {
				loadingDialog.dismiss();
				loadingView.setVisibility(View.GONE);
				// Connection problems are recognised by text in the error message and get the
				// connection toast. Any other failure body is parsed as ErrorData and its message
				// shown, falling back to the JSON-error toast when parsing throws.
				if(error.contains("java.net.UnknownHostException") || error.contains("timed out")){
					new MessageToast(
							FreeDesignActivity.this,
							getResources().getString(
									R.string.failed_service_connect),Toast.LENGTH_LONG);
					return;
				}
				Gson parser = new Gson();
				Type type = new TypeToken<ErrorData>() {
				}.getType();
				try {
					ErrorData errorData =parser.fromJson(exception.getResult(), type);
					new MessageToast(
							FreeDesignActivity.this,
							errorData.error.getMessage(),Toast.LENGTH_LONG);
				} catch (Exception e1) {
					e1.printStackTrace();
					System.out.println("login err--" + exception.getResult());

					new MessageToast(
							FreeDesignActivity.this,
							getResources().getString(
									R.string.failed_service_json_error),Toast.LENGTH_LONG);
				}
			}
		});
	}
	
	/**
	 * Chooses the next screen by how complete the inquiry is. If community, house area, house type
	 * id or budget is empty, the inform screen receives the whole inquiry, the picture id and the
	 * new inquiry id. Otherwise the accomplish screen receives only the picture id and the inquiry
	 * id. In both cases this activity finishes, so going back skips it.
	 */
	private void openNextPage(String id) {
			Intent intent;
			if(TextUtils.isEmpty(inquiry.getCommunity()) || TextUtils.isEmpty(inquiry.getCommunity()) || TextUtils.isEmpty(inquiry.getHouse_area()) || TextUtils.isEmpty(inquiry.getHouse_type_id()) || TextUtils.isEmpty(inquiry.getInquires_budget())){
				intent = new Intent(this, FreeDesignInformActivity.class);
				intent.putExtra("need_result", true);
				intent.putExtra("home_data", inquiry);
				intent.putExtra("picture_id", pictureId);
				intent.putExtra("inquires_id", id);
			}else {
				intent = new Intent(this, FreeDesignAccomplishActivity.class);
				intent.putExtra("sid", pictureId);
				intent.putExtra("id", id);
			}
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}
	
	/**
	 * A null inquiry from DeyiUtils is replaced by an empty InquiresData, so the rest of the class
	 * can dereference inquiry once this callback has run.
	 */
	private void loadInquiry() {
		DeyiUtils.showInquiryDialog(this, new DeyiUtils.InquiryCallback() {

			@Override
			public void onInquirySelected(InquiresData d) {
				inquiry = d;
				if (inquiry == null)
					inquiry = new InquiresData();
				bindWatchers();
				populateFields();
			}
		});
	}
	
	private void initViews() {
		loadingView = findViewById(R.id.loading);
		titleText = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.back);
		applyButton = (Button) findViewById(R.id.apply);
		nameInput = (EditText) findViewById(R.id.name);
		infoText =  (TextView) findViewById(R.id.xinxi);
		phoneInput = (EditText) findViewById(R.id.phone_number);
		provinceText = (TextView) findViewById(R.id.province_checkbox);
		bannerImage = (ImageView) findViewById(R.id.free_banner);
		
		nameWatcher = new InputWatcher(0);
		phoneWatcher = new InputWatcher(1);
		nameInput.addTextChangedListener(nameWatcher);
		phoneInput.addTextChangedListener(phoneWatcher);


		titleText.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);

		// Only a "roleid" extra equal to "2" switches the banner and title; a missing or different
		// value keeps the layout's banner and the default title.
		String roleid = getIntent().getStringExtra("roleid");

		if (!TextUtils.isEmpty(roleid) && roleid.equals(String.valueOf(2))){
			bannerImage.setImageResource(R.drawable.banner1);
			titleText.setText("定制设计服务");
		}else {
			titleText.setText("申请免费设计");
		}

		phoneInput.setOnClickListener(this);
		backButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		provinceText.setOnClickListener(this);
		
		ViewUtils.setSecondaryTypeface(new TextView[] {titleText, applyButton, nameInput,
			phoneInput, provinceText, infoText});
	}
	
	/**
	 * onSuccess submits the inquiry, which sends whatever imageUrl holds at that moment: the
	 * uploaded "url" once onResponse has parsed it, otherwise the local path set in onClick. A
	 * JSON parse failure in onResponse dismisses the dialog and returns false.
	 */
	private ImageCompressor.UploadCallback uploadListener = new ImageCompressor.UploadCallback() {

		@Override
		public void onFailure() {
			loadingDialog.dismiss();
			new MessageToast(FreeDesignActivity.this, getString(R.string.upload_user_failed),
					Toast.LENGTH_SHORT);
		}

		@Override
		public void onProgress(long current, long total, boolean isUploading) {
		}

		@Override
		public void onStart() {
			loadingDialog.setState("上传户型图…");
		}

		@Override
		public void onSuccess() {
			submitInquiry();
		}

		@Override
		public boolean onResponse(String content) {
			try {
				JSONObject json = new JSONObject(content);
				imageUrl = json.getString("url");
			} catch (JSONException e) {
				loadingDialog.dismiss();
				new MessageToast(FreeDesignActivity.this, getString(R.string.pars_data_error), Toast.LENGTH_SHORT);
				e.printStackTrace();
				return false;
			}
			return true;
		}
	};
	
	private String imageUrl;
	private String pictureId;

	/**
	 * Uses the logged-in user's uid and role id for the upload; every outcome is reported through
	 * uploadListener.
	 */
	private void uploadImage(String path) {
		ImageCompressor.uploadImage(this, App.userManager.getUid(),App.userManager.getRoleId(), path, uploadListener);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 36 matches the region picker started from onClick. The picked parts are
		// written both to the fields and to the inquiry, and the picker's own "show" text replaces
		// the label instead of rebuilding it as populateFields does.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 36 && data != null) {
				// Stays visible until the DeyiUtils callback below hides it again.
				loadingView.setVisibility(View.VISIBLE);
				Bundle selectCityData = data.getExtras();
				province = selectCityData.getString("province");
				city = selectCityData.getString("city");
				region = selectCityData.getString("region");

				inquiry.setProvince(province);
				inquiry.setCity(city);
				inquiry.setRegion(region);

				provinceText.setText(selectCityData.getString("show"));

				DeyiUtils.showInquiryDialogWithData(FreeDesignActivity.this, new DeyiUtils.InquiryCallback() {

					@Override
					public void onInquirySelected(InquiresData d) {
						loadingView.setVisibility(View.GONE);
					}
				}, inquiry);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.province_checkbox:
				startActivityForResult(new Intent(this, ProvinceSelectActivity.class), 36);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				break;
			case R.id.apply:
				// Checks run in order: the phone first (checkPhone returns a message or null),
				// then a non-empty name and region label. Only after both checks pass is the
				// loading dialog shown; it is created on the first apply and reused afterwards.
				String name = nameInput.getText().toString().trim();
				String phone = phoneInput.getText().toString().trim();
				String provinceStr =provinceText.getText().toString();

				String phoneError = ValidationUtils.checkPhone(this, phone);
				if (phoneError != null) {
					new MessageToast(this, phoneError, Toast.LENGTH_SHORT);
					return;
				}

				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(provinceStr)) {
					new MessageToast(this, "请正确填写！", Toast.LENGTH_SHORT);
					return;
				}

				if (loadingDialog == null)
					loadingDialog = new LoadingDialog(this,R.style.Dialog);

				loadingDialog.show();

				pictureId = getIntent().getStringExtra("sid");

				// imageUrl is preset to the inquiry's image value so that the direct-submit branch
				// sends it unchanged; the upload branch overwrites it later in onResponse.
				String imagePath = inquiry.getImages();
				imageUrl = imagePath;
				// Local images are uploaded first; anything else is sent as it is
				if (!ImageSaver.isWebUrl(imagePath) && !TextUtils.isEmpty(imagePath))
					uploadImage(imagePath);
				else
					submitInquiry();
				break;
		}
	}

	/**
	 * initViews must run before loadInquiry because the inquiry callback writes to the views and
	 * watchers that initViews creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_design_activity);
		initViews();
		loadInquiry();
	}

}
