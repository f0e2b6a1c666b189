/*
 * Collects a cash-back claim for a card: the user picks a merchant, enters a purchase date, memo
 * and receipt amount, and attaches receipt photos. Submitting validates the form, then uploads the
 * photos through ImageCompressor with uploadCallback, which gathers one URL per upload into
 * uploadedImageUrls and, when uploading succeeds, calls submitRefund to post the claim with those
 * URLs. photoList is the shared photo state: refreshPhotos and removePhoto change it, showPhotos
 * rebuilds the grid from it and appends the add tile, and the picker and preview screens return
 * through onActivityResult. The merchant list is fetched once in initViews and fills the dropdown.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataPhoto;
import com.mivara.deyijia.fragment.DatePickerFragment;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.StateButton;
import com.mivara.deyijia.widget.DropDownPopupWindow;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Also receives the date chosen in its DatePickerFragment through onDateSelected and onDismiss.
 */
public class ReturnCashCardActivity1 extends BaseActivity implements View.OnClickListener, DatePickerFragment.DatePickerListener {
	private TextView tvTitle;
	private TextView tvLabel1;
	private TextView tvLabel3;
	private TextView tvLabel5;
	private TextView tvSubtitle;
	private TextView tvLabel6;
	private TextView tvLabel9;
	private ImageButton btnBack;
	private TextView tvLabel4;
	private TextView tvCompany;
	private TextView tvRefundPercent;
	private EditText etReceiptAmount;
	private TextView tvCostTime;
	private StateButton btnReturnRecord;
	private LoadingDialog loadingDialog;
	private TextView tvGoodsMemo;
	private TextView tvLabel2;
	private RelativeLayout photoContainer;
	private ImageView ivPlaceholder;
	private Button btnSubmit;
	private String cardUniqid;
	private String companyId;
	private String costTime;
	private String goodsMemo;
	private String costFee;
	private String refundPercent;
	/**
	 * Server URLs from the photo upload, one per successful upload response; emptied before each
	 * upload and read by submitRefund.
	 */
	private ArrayList<String> uploadedImageUrls;
	private DatePickerFragment datePicker;
	private StateButton sbtnToIp;
	private View view;
	private TextView tvLabel7;
	private DropDownPopupWindow companyPopup;
	/**
	 * Filled in place by loadCompanyList, and the dropdown is built from this same instance.
	 */
	private List<DefData> companyList = new ArrayList<DefData>();
	/**
	 * Selected photos; after showPhotos it may also hold addIconData at the end, so every reader
	 * filters it out.
	 */
	private ArrayList<PhotoChooseData> photoList = new ArrayList<PhotoChooseData>();
	/**
	 * Nine view ids, one per grid tile; tiles use them to place themselves relative to the tile on
	 * their left or above.
	 */
	private int[] photoViewIds = {R.id.trends_id0, R.id.trends_id1, R.id.trends_id2, R.id.trends_id3, R.id.trends_id4, R.id.trends_id5, R.id.trends_id6, R.id.trends_id7, R.id.trends_id8};// 选择的图片的ID集合
	/**
	 * Set in initViews before the first refreshPhotos, because showPhotos uses it for every tile's
	 * width and height.
	 */
	private int photoSize = 0;// 每个图片的大小
	private int photoMarginRight = 0;// 每个图片之间的距离
	private int photoMarginBottom = 0;
	/**
	 * Upper bound on photos; openPhotoPicker subtracts the current tile count from it to limit the
	 * next pick.
	 */
	private int maxPhotoNum = App.maxSelectCount;// 最大图片数
	/**
	 * The add tile, marked by the file path "add_icon"; it is removed from lists by equality with
	 * this one object.
	 */
	PhotoChooseData addIconData = new PhotoChooseData("add_icon");// 添加图片按钮


	/**
	 * 加载商家列表
	 */
	private void loadCompanyList() {
		RequestParams params = new RequestParams();
		// Posts with no parameters; the result goes through parseResponse on the callback, then
		// onResult.
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/fyt-company/listSimple", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException errorResponse, String errorMsg) {
				// A null message, an unknown host or a timeout shows the connection error; any
				// other failure tries to read an ErrorData body, and if that parse throws, shows
				// the JSON error text.
				if (errorMsg != null && !errorMsg.contains("java.net.UnknownHostException") && !errorMsg.contains("timed out")) {
					Gson json = new Gson();
					Type type = new TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData errorData = json.fromJson(errorResponse.getResult(), type);
						new MessageToast(ReturnCashCardActivity1.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(ReturnCashCardActivity1.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
					}
				} else {
					new MessageToast(ReturnCashCardActivity1.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> response) {
				Type type = new TypeToken<DefData>() {
				}.getType();
				DefData data = null;
				try {
					// If parsing or the loop throws, data may be null or only partly processed;
					// onResult ignores null.
					data = (DefData) DataUtil.fromJson(response.result, type);
					int size = data.getData().size();
					for (int i = 0; i < size; i++) {
						DefData company = data.getData().get(i);
						// Copies each merchant's name into its title, which applyCompany later
						// reads as the displayed name.
						company.setTitle(company.getName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			public void onResult(Object data) {
				if (data != null) {
					DefData returnData = (DefData) data;
					// Clears and refills rather than replacing the list, so an existing dropdown
					// keeps its reference to the updated data.
					companyList.clear();
					companyList.addAll(returnData.getData());
				}
			}
		});
	}

	/**
	 * Rebuilds the photo grid from imageList, which it changes by appending addIconData when there
	 * is room; click handlers keep a reference to that same list and the tile index.
	 */
	private void showPhotos(ArrayList<PhotoChooseData> imageList) {
		final ArrayList<PhotoChooseData> finalImageList = imageList;
		boolean addIcon = false;
		// With maxSelectCount 9 and 9 photos, no add tile is appended, so the grid is full.
		if (imageList.size() < App.maxSelectCount) {
			addIcon = true;
			imageList.add(addIconData);
		}
		// Every call rebuilds all tiles, so positions captured by the click handlers always match
		// the current list.
		photoContainer.removeAllViews();
		for (int i = 0; i < imageList.size(); i++) {
			RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(photoSize, photoSize);
			RelativeLayout rl;
			rl = (RelativeLayout) LayoutInflater.from(ReturnCashCardActivity1.this).inflate(R.layout.return_cash_add_image, null);
			rl.setLayoutParams(tempParams);
			ImageView iv = (ImageView) rl.findViewById(R.id.image);
			ImageView ivCol = (ImageView) rl.findViewById(R.id.colse);
			rl.setId(photoViewIds[i]);
			final Integer position = i;
			tempParams.setMargins(0, 0, photoMarginRight, photoMarginBottom);
			// Three tiles per row. A tile at index 0, 3 or 6 starts a row under the first tile of
			// the row above; index 1 or 2 within a row sits right of and top-aligned with the
			// previous tile. Example: index 4 lies right of tile 3, and tile 3 lies below tile 0.
			switch (i % 3) {
				case 0:
					if (i == 3) {
						tempParams.addRule(RelativeLayout.BELOW, photoViewIds[0]);
					} else if (i == 6) {
						tempParams.addRule(RelativeLayout.BELOW, photoViewIds[3]);
					}
					break;
				case 1:
				case 2:
					tempParams.addRule(RelativeLayout.ALIGN_TOP, photoViewIds[i - 1]);
					tempParams.addRule(RelativeLayout.RIGHT_OF, photoViewIds[i - 1]);
					break;
			}
			// The delete badge is hidden on the add tile only.
			if ("add_icon".equals(imageList.get(i).getFilePath())) {
				ivCol.setVisibility(View.GONE);
			} else {
				ivCol.setVisibility(View.VISIBLE);
			}
			photoContainer.addView(rl);
			// The add tile is always last when present; it opens the picker, while photo tiles
			// open the preview and load their image at photoSize.
			if (position == imageList.size() - 1 && addIcon) {
				iv.setImageResource(R.drawable.publish_add_bg);
				iv.setOnClickListener(v -> openPhotoPicker(finalImageList, position, v));
			} else {
				PhotoChooseData photo = imageList.get(i);
				iv.setOnClickListener(v -> openPhotoPreview(finalImageList, position, v));
				ImageLoader2.displayImage(iv, String.valueOf(photo.getFilePath()), photoSize, true);
			}
			// The badge is also wired on the add tile, though hidden there.
			ivCol.setOnClickListener(v -> removePhoto(position, finalImageList, v));
		}
	}

	/**
	 * With clear false, photos are appended; with clear true, photoList is replaced by newData. A
	 * null newData falls back to the "imgList" extra of the launching intent.
	 */
	private void refreshPhotos(boolean clear, List<PhotoChooseData> newData) {
		if (clear) {
			photoList.clear();
		}
		if (null == newData) {
			newData = (ArrayList<PhotoChooseData>) getIntent().getSerializableExtra("imgList");
		}
		if (null != newData) {
			// Drops the add tile before appending so it does not end up between photos; showPhotos
			// adds it back at the end.
			photoList.remove(addIconData);
			photoList.addAll(newData);
		} else if (!clear) {
			photoList.clear();
		}
		showPhotos(photoList);
	}

	private void initViews() {
		btnBack = (ImageButton) findViewById(R.id.backBtn);
		tvTitle = (TextView) findViewById(R.id.title);
		btnReturnRecord = (StateButton) findViewById(R.id.stb_return_cash);
		tvSubtitle = (TextView) findViewById(R.id.title_subtitle);
		tvLabel1 = (TextView) findViewById(R.id.tv_1);
		tvCompany = (TextView) findViewById(R.id.stateButton1);
		tvLabel2 = (TextView) findViewById(R.id.tv_2);
		tvRefundPercent = (TextView) findViewById(R.id.stateButton2);
		tvLabel3 = (TextView) findViewById(R.id.tv_3);
		tvGoodsMemo = (TextView) findViewById(R.id.stateButton3);
		tvLabel4 = (TextView) findViewById(R.id.tv_4);
		etReceiptAmount = (EditText) findViewById(R.id.stateButton4);
		tvLabel5 = (TextView) findViewById(R.id.tv_5);
		tvCostTime = (TextView) findViewById(R.id.stateButton5);
		tvLabel6 = (TextView) findViewById(R.id.tv_6);
		photoContainer = (RelativeLayout) findViewById(R.id.add_photo_layonut);
		tvLabel7 = (TextView) findViewById(R.id.tv_7);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		view = findViewById(R.id.view);
		sbtnToIp = (StateButton) findViewById(R.id.sbtn_toip);
		tvLabel9 = (TextView) findViewById(R.id.tv_9);

		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		btnReturnRecord.setVisibility(View.VISIBLE);
		btnReturnRecord.setText("返现记录");
		tvTitle.setText("返现卡");
		ViewUtils.setSecondaryTypeface(new TextView[]{tvTitle, tvSubtitle, tvLabel1, tvLabel2, tvLabel3, tvLabel4, tvLabel5, tvLabel6, tvLabel7, tvLabel9, tvCompany, tvRefundPercent, tvGoodsMemo, etReceiptAmount, tvCostTime});

		btnBack.setOnClickListener(this);
		btnReturnRecord.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tvCompany.setOnClickListener(this);
		tvCostTime.setOnClickListener(this);

		// The picker reports back to this activity through onDateSelected and onDismiss.
		datePicker = DatePickerFragment.newInstance(this);
		// 调整图片大小
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tvLabel6.measure(w, h);
		int width = tvLabel6.getMeasuredWidth();
		// Three tiles fit in the space left by the label and 70dp. Example: screen 1080px, label
		// 200px, 70dp at density 3 = 210px gives (1080 - 200 - 210) / 3 = 223px.
		photoSize = (int) ((App.screenWidth - width - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics())) / 3f);
		// Must follow the size calculation, since showPhotos sizes each tile from photoSize.
		refreshPhotos(false, null);
		loadCompanyList();
	}

	/**
	 * 打开相册
	 */
	private void openPhotoPicker(ArrayList<PhotoChooseData> imageList, Integer position, View v) {
		// Only the last tile, which is the add tile, opens the picker.
		if (imageList.size() == position + 1) {// 最后一个是添加图片按钮
			// Allows what remains after the tiles already shown, counting the add tile back.
			// Example: 3 photos plus the add tile make 4 tiles, so 9 - 4 + 1 = 6 more.
			int seleCount = ((maxPhotoNum - photoContainer.getChildCount()) + 1);// 相册中最多选
			// The 9 here equals the request code that onActivityResult treats as new photos to
			// append.
			choosePhotos(seleCount, 9, photosWithoutAddIcon(imageList));
		}
	}

	/**
	 * 预览图片
	 */
	private void openPhotoPreview(ArrayList<PhotoChooseData> imageList, Integer position, View v) {
		// Sends the photos without the add tile plus the tapped index; the screen returns under
		// request code 15.
		Intent intent = new Intent(ReturnCashCardActivity1.this, PreViewActivity.class);

		//将数据全部装入到数据封装类中
		DataPhoto imageBeanView = new DataPhoto();
		imageBeanView.setMaxPhotoNum(maxPhotoNum);//最多选择图片
		imageBeanView.setImageLists(photosWithoutAddIcon(imageList));//图片列表
		imageBeanView.setPosition(position);//位置

		//封装好的对象传入
		intent.putExtra("DataPhotoDatas", imageBeanView);
		startActivityForResult(intent, 15);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}

	/**
	 * 删除已选择的图片
	 */
	private void removePhoto(int position, ArrayList<PhotoChooseData> imageList, View v) {
		// Removes the view and the entry, then drops any add tile so showPhotos can append a
		// single one at the end.
		photoContainer.removeViewAt(position);
		imageList.remove(position);
		for (int i = 0; i < imageList.size(); i++) {
			if ("add_icon".equals(imageList.get(i).getFilePath())) {
				imageList.remove(i);
			}
		}
		showPhotos(imageList);
	}

	/**
	 * 填入商家信息
	 */
	private void applyCompany(DefData company) {
		// companyId is what submitRefund sends; the refund percent shown here is read back from
		// the view on submit.
		companyId = company.getId();
		String name = company.getTitle();
		tvCompany.setText(name);
		tvRefundPercent.setText(company.getRefund_percent());
	}

	/**
	 * 提交返现申请
	 */
	private void submitRefund() {
		// The dialog may already be open from the upload step, so it is reused and only relabeled.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.Dialog);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		loadingDialog.setState("正在提交审核…");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.userManager.getUid());
		params.addBodyParameter("union_id", App.userManager.getUnionId());
		params.addBodyParameter("card_uniqid", cardUniqid);
		params.addBodyParameter("company_id", companyId);
		params.addBodyParameter("goods_memo", goodsMemo);
		params.addBodyParameter("cost_time", costTime);
		params.addBodyParameter("cost_fee", costFee);
		params.addBodyParameter("refund_percent", refundPercent);
		// Each URL goes in as an indexed field: bill_images[0], bill_images[1] and so on, in
		// upload response order.
		if (uploadedImageUrls != null) {
			int i = 0;
			for (int size = uploadedImageUrls.size(); i < size; i++) {
				params.addBodyParameter("bill_images[" + i + "]", uploadedImageUrls.get(i));
			}
		}
		//提交返现卡申请
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/fyt-refund-record/create", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException errorResponse, String errorMsg) {
				// Failure handling matches loadCompanyList, after closing the dialog.
				loadingDialog.dismiss();
				if (errorMsg != null && !errorMsg.contains("java.net.UnknownHostException") && !errorMsg.contains("timed out")) {
					Gson json = new Gson();
					Type type = new TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData errorData = json.fromJson(errorResponse.getResult(), type);
						new MessageToast(ReturnCashCardActivity1.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(ReturnCashCardActivity1.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
					}
				} else {
					new MessageToast(ReturnCashCardActivity1.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				loadingDialog.dismiss();
				super.onSuccess(response);
				// Only a body of exactly "[1]" counts as success; any other body is shown to the
				// user as is.
				if ("[1]".equals(response.result)) {
					new MessageToast(ReturnCashCardActivity1.this, "提交审核成功", Toast.LENGTH_LONG);
					// Opens the record list only if it is not already in the stack, then closes
					// this form in both cases.
					if (!ActivityStack.getInstance().containsActivity(ReturnRecordActivity.class)) {
						Intent intent = new Intent(ReturnCashCardActivity1.this, ReturnRecordActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}
					finish();
				} else {
					new MessageToast(ReturnCashCardActivity1.this, response.result, Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Shows the date picker with a centered title view; the theme set after showing is undone by
	 * resetTheme once a date is picked.
	 */
	public void showTimePicker(String title) {
		TextView dialog_head_view = new TextView(this);
		dialog_head_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog_head_view.setTextColor(getResources().getColor(R.color.gray14));
		dialog_head_view.setTextSize(15);
		dialog_head_view.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dp_length_10), 0, getResources().getDimensionPixelOffset(R.dimen.dp_length_10));
		dialog_head_view.setGravity(Gravity.CENTER);
		dialog_head_view.setText(title);
		dialog_head_view.setTypeface(App.fallbackTypeface);
		datePicker.setCustomTitle(dialog_head_view);
		datePicker.show(getSupportFragmentManager(), "timePicker");
		setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
	}

	@Override
	public void onDateSelected(int year, int month, int dayOfMonth) {
		// Pads each part with zeros: year 7, month 3, day 9 becomes "0007-03-09". The month is
		// used exactly as passed in.
		StringBuffer dateString = new StringBuffer().append(String.format("%04d", year)).append("-").append(String.format("%02d", month)).append("-").append(String.format("%02d", dayOfMonth));
		tvCostTime.setText(dateString);
		resetTheme();
	}

	/** Back to the app theme that showTimePicker replaced. */
	private void resetTheme() {
		setTheme(R.style.AppBaseTheme);
	}

	@Override
	public void onDismiss() {
	}

	/**
	 * 结束Activity 操作动画
	 */
	@Override
	public void finish() {
		super.finish();
		// Applies the slide-out animation on every close, including after a successful submit.
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	/**
	 * 返回没有添加图标的 图片列表
	 */
	public ArrayList<PhotoChooseData> photosWithoutAddIcon(ArrayList<PhotoChooseData> imageList) {
		// Returns a new list, so removing the add tile leaves the caller's list untouched.
		ArrayList<PhotoChooseData> photosWithoutAdd = new ArrayList<PhotoChooseData>();
		photosWithoutAdd.addAll(imageList);
		photosWithoutAdd.remove(addIconData);
		return photosWithoutAdd;
	}

	/**
	 * 回传图片数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 9:
				if (data != null) {
					// Request code 9 appends the returned photos to the current ones.
					refreshPhotos(false, (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList"));
				}
				break;
			case 15:
				// From the preview, result code 3 means the list was edited, so it replaces
				// photoList entirely.
				if (resultCode == 3) {// 更改图片
				 //更改列表数据
					if (data != null)
						refreshPhotos(true, (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList"));
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:// 返回
				finish();
				break;
			case R.id.stb_return_cash:
				if (!ActivityStack.getInstance().containsActivity(ReturnRecordActivity.class)) {
					Intent intentReturnCashtRecord = new Intent(ReturnCashCardActivity1.this, ReturnRecordActivity.class);
					startActivity(intentReturnCashtRecord);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				}
				break;
			case R.id.stateButton1:
				// Created once on first tap, then reused, since applyCompany is wired as its
				// selection listener.
				if (companyPopup == null) {
					companyPopup = new DropDownPopupWindow(this, tvCompany, companyList);
					companyPopup.setListener(returnData -> applyCompany(returnData));
				}
				companyPopup.showDropDown(tvCompany);
				break;
			case R.id.stateButton5:
				showTimePicker("");
				break;
			case R.id.btn_submit:
				// Reads every field into the members submitRefund sends, before any check can stop
				// submission.
				costTime = tvCostTime.getText().toString();
				costFee = etReceiptAmount.getText().toString();
				goodsMemo = tvGoodsMemo.getText().toString();
				refundPercent = tvRefundPercent.getText().toString();
				// Checks the shown merchant text rather than companyId; the text is only set by
				// applyCompany, which also sets the id.
				if (TextUtils.isEmpty(tvCompany.getText().toString())) {
					new MessageToast(ReturnCashCardActivity1.this, "请选择商家", Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(goodsMemo)) {
					new MessageToast(ReturnCashCardActivity1.this, "请填写名称", Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(costFee)) {
					new MessageToast(ReturnCashCardActivity1.this, "请填写收据金额", Toast.LENGTH_SHORT);
					return;
				}
				// Collects local file paths, skipping the add tile; at least one photo is
				// required.
				ArrayList<String> uploadImages = new ArrayList<String>();
				int i = 0;
				int pohotoSize = photoList.size();
				for (; i < pohotoSize; i++) {
					String imageString = photoList.get(i).getFilePath();
					if (!imageString.equals("add_icon")) {
						uploadImages.add(imageString);
					}
				}
				if (uploadImages.size() == 0) {
					new MessageToast(ReturnCashCardActivity1.this, "请选择一张图片", Toast.LENGTH_SHORT);
					return;
				}
				// Emptied before uploading so onResponse collects only this attempt's URLs.
				uploadedImageUrls = new ArrayList<String>();
				//上传图片
				ImageCompressor.uploadImages(ReturnCashCardActivity1.this, App.userManager.getUid(), App.userManager.getRoleId(), uploadImages, uploadCallback);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_cash_card2);
		//适配不同屏幕
		photoMarginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		photoMarginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

		//初始化view
		initViews();
		//获取需要返现卡的id
		cardUniqid = getIntent().getStringExtra("card_uniqid");

	}

	/**
	 * 回调接口-上传图片
	 */
	private ImageCompressor.UploadCallback uploadCallback = new ImageCompressor.UploadCallback() {
		//上传开始
		@Override
		public void onStart() {
			// Shows the dialog as uploading; submitRefund later relabels the same dialog.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(ReturnCashCardActivity1.this,
						R.style.Dialog);
			}
			loadingDialog.show();
			loadingDialog.setState("正在上传图片…");
		}
		//上传成功
		@Override
		public void onSuccess() {
			// Called after uploading finishes, so uploadedImageUrls is complete when the claim is
			// posted.
			submitRefund();
		}
		//上传失败
		@Override
		public void onFailure() {
			// The claim is not submitted if any upload fails.
			loadingDialog.dismiss();
			new MessageToast(ReturnCashCardActivity1.this, getString(R.string.upload_failed), Toast.LENGTH_LONG);
		}
		//上传中
		@Override
		public void onProgress(long current, long count, boolean done) {

		}
		//上传反馈
		@Override
		public boolean onResponse(String uploadResponse) {
			// Each upload response must be JSON with a "url" field; returning false signals a
			// parse failure to ImageCompressor.
			try {
				JSONObject jsonObject = new JSONObject(uploadResponse);
				String url = jsonObject.getString("url");
				uploadedImageUrls.add(url);
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				new MessageToast(ReturnCashCardActivity1.this, getString(R.string.pars_data_error), Toast.LENGTH_LONG);
				return false;
			}
		}
	};
}
