/*
 * Lets the user compose a home record post from text, images in a grid, contacts to remind and
 * share toggles. Images enter the adapter through refreshImages, first from the launching intent's
 * "imgList" extra and later from returned results, with a trailing add tile kept while the count
 * is under App.maxSelectCount. The send click gathers image paths and hands them to
 * ImageCompressor.uploadImages with uploadCallback. submitRec posts uid, roleid, content and one
 * images[i] field per entry of uploadedImages. Contact picks return as request code 10 and
 * previews as 15, both through onActivityResult, and cancel asks for confirmation before finishing
 * with RESULT_CANCELED.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.PhotoChooseAdapter2;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.SelectContactData;
import com.mivara.deyijia.data.out.DataPhoto;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.CancelConfirmDialog;
import com.mivara.deyijia.widget.GridViewExt;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;

import java.util.ArrayList;

/**
 * 发布家记
 */
public class UpdateRecActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		CancelConfirmDialog.CancelDialogListener {

	// 标题控件
	private TextView cancelText, sendText, titleText;

	// 提醒与分享复选框
	private CheckBox remindCheckBox, shareCheckBox, wxCircleCheckBox, sinaWeiboCheckBox,
			qzoneCheckBox;

	// 记录编辑框
	private EditText remarkEditText;

	// 图片gridView
	private GridViewExt remarkGridView;
	/**
	 * Owns the grid's entries: chosen images followed, while under the cap, by the addIconData
	 * placeholder, which is why the send click filters that entry out of the upload paths.
	 */
	private PhotoChooseAdapter2 photoAdapter;

	// 取消对话框
	private CancelConfirmDialog cancelDialog;

	// 提醒布局
	private RelativeLayout remindLayout;
	
	// 选择的联系人集合
	private ArrayList<SelectContactData> selectedContacts = new ArrayList<SelectContactData>();
	
	// 最后一张加号图片的占位符
	PhotoChooseData addIconData = new PhotoChooseData("add_icon");

	/**
	 * Holds one inflated remind row per selected contact; it is emptied and rebuilt on each
	 * contact result rather than updated in place.
	 */
	private LinearLayout contactLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_rec_activity);
		// Views and the adapter must exist before refreshImages runs, since it dereferences
		// photoAdapter.
		initViews();
		// Passing null makes refreshImages read the launching intent's "imgList" extra, so images
		// chosen before this screen opened appear at once.
		refreshImages(false, null);
	}

	// 上传回调
	private ImageCompressor.UploadCallback uploadCallback = new RecUploadCallback(this);
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		cancelText = (TextView) findViewById(R.id.cancel);
		sendText = (TextView) findViewById(R.id.send);
		titleText = (TextView) findViewById(R.id.title);
		remindCheckBox = (CheckBox) findViewById(R.id.remind);
		shareCheckBox = (CheckBox) findViewById(R.id.share);
		wxCircleCheckBox = (CheckBox) findViewById(R.id.wx_circle);
		sinaWeiboCheckBox = (CheckBox) findViewById(R.id.sina_weibo);
		qzoneCheckBox = (CheckBox) findViewById(R.id.qzone);
		remarkEditText = (EditText) findViewById(R.id.remark);
		remarkGridView = (GridViewExt) findViewById(R.id.remark_gridview);
		// The two true flags pause ImageLoader during both scrolls and flings, so images load only
		// once the grid settles.
		remarkGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		remindLayout = (RelativeLayout) findViewById(R.id.remind_layout);
		contactLayout = (LinearLayout) findViewById(R.id.contact_layout);

		// CheckBox and EditText extend TextView, so all nine views fit one array for the shared
		// typeface call.
		TextView[] views = new TextView[] { cancelText, sendText, titleText, remindCheckBox,
				shareCheckBox, wxCircleCheckBox, sinaWeiboCheckBox, qzoneCheckBox, remarkEditText };
		ViewUtils.setSecondaryTypeface(views);

		cancelText.setVisibility(View.VISIBLE);
		sendText.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.update_home_rec);

		photoAdapter = new PhotoChooseAdapter2(this, this);
		remarkGridView.setAdapter(photoAdapter);
		remarkGridView.setOnItemClickListener(this);

		// 设置监听
		cancelText.setOnClickListener(this);
		sendText.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		wxCircleCheckBox.setOnCheckedChangeListener(this);
		sinaWeiboCheckBox.setOnCheckedChangeListener(this);
		qzoneCheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * 刷新图片使用
	 * 
	 * @param clear 是否清空原有数据
	 * @param list 待添加列表
	 */
	@SuppressWarnings("unchecked")
	private void refreshImages(boolean clear, ArrayList<PhotoChooseData> list) {
		// Clearing also drops the placeholder; it is put back below only when the new list is
		// non-null.
		if (clear)
			photoAdapter.clearItems();
		// A null list, even after clearing, falls back to the launching intent's "imgList" extra.
		ArrayList<PhotoChooseData> imageLists = list == null ? (ArrayList<PhotoChooseData>) getIntent()
				.getSerializableExtra("imgList") : list;
		if (imageLists != null) {
			// The placeholder is removed first so new images append after the existing ones and
			// the tile returns at the end; removal matches because this activity always adds the
			// same addIconData object.
			photoAdapter.getItems().remove(addIconData);
			photoAdapter.addItems(imageLists);
			// The add tile is re-added only while the count is below App.maxSelectCount. At the cap
			// the grid shows images only.
			if (photoAdapter.getCount() < App.maxSelectCount)
				photoAdapter.addItem(addIconData);
		} else {
			// With no images at all, the grid is emptied and even the add tile is dropped.
			photoAdapter.clearItems();
			photoAdapter.notifyDataSetInvalidated();
		}
	}
	@Override
	public void finish() {
		// The exit animation is set right after super.finish so it applies to this closing
		// transition, including the finish that follows dialog confirmation.
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}
	/**
	 * Activity返回结果
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 9: // 选择图片
			if (data != null) {
				// Results for code 9 are appended to the current images without clearing them.
				refreshImages(false, (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList"));
			}
			break;
		case 10: // 选择联系人
			if (data != null) {
				// The returned list replaces the previous selection, and that list is what the
				// picker receives on the next remind click.
				selectedContacts = (ArrayList<SelectContactData>) data.getSerializableExtra("contactList");
				// Rows are rebuilt from scratch so removed contacts disappear; a null or empty
				// list leaves the strip blank and unchecks remind.
				contactLayout.removeAllViews();
				if(selectedContacts != null && selectedContacts.size() > 0){
					remindCheckBox.setChecked(true);
				for(SelectContactData reminds : selectedContacts){
					View relativeLayout = LayoutInflater.from(this).inflate(R.layout.update_rec_remind_image, null);
					ImageView remindImage = (ImageView) relativeLayout.findViewById(R.id.image);
					contactLayout.addView(relativeLayout);
					
				}
				}else{
					remindCheckBox.setChecked(false);
				}
			}
			break;
		case 15: // 预览图片
			switch (resultCode) {
			case 3:
				if (data != null) {
					ArrayList<PhotoChooseData> imgList = (ArrayList<PhotoChooseData>) data
							.getSerializableExtra("imgList");
					// Result code 3 carries the full remaining image list, so the grid is cleared
					// and rebuilt from it; deleting one of four images in the preview leaves
					// three, plus the add tile while under the cap.
					refreshImages(true, imgList);
				}
				break;
			}
			break;
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel: // 取消跳转发布
			hideKeyboard();
			// The dialog is created on the first cancel click and reused afterwards; its confirm
			// arrives in onDialogConfirm.
			if (cancelDialog == null)
				cancelDialog = new CancelConfirmDialog(this, R.style.Dialog, this);
			cancelDialog.show();

			break;
		case R.id.send: // 发布
			hideKeyboard();
			// Text is required but images are optional, so an upload can start with an empty
			// pathList.
			if (TextUtils.isEmpty(remarkEditText.getText())) {
				new MessageToast(this, "您没写评论哦~~", Toast.LENGTH_SHORT);
			} else {
				ArrayList<String> pathList = new ArrayList<String>();
				// The count includes the add tile when present; that entry is skipped below
				// through its "add_icon" path string.
				int count = photoAdapter.getCount();
				for (int i = 0; i < count; i++) {
					PhotoChooseData data = photoAdapter.getItems().get(i);

					String path = data.getFilePath();
					if (!path.equals("add_icon"))
						pathList.add(path);
				}
				// A fresh list is created before each upload; submitRec later reads it, so it must
				// not be null by then.
				uploadedImages = new ArrayList<String>();
				// The logged-in user's uid and role id go with the paths, and uploadCallback,
				// built with this activity, receives the outcome.
				ImageCompressor.uploadImages(this, App.userManager.getUid(),
						App.userManager.getRoleId(), pathList, uploadCallback);
			}

			break;
		case R.id.remind_layout: // 提醒
			hideKeyboard();
			Intent intent = new Intent(this, SelectContactActivity.class);
			// The current selection is sent so the picker can show it; the reply comes back as
			// request code 10.
			intent.putExtra("selectedList", selectedContacts);
			startActivityForResult(intent, 10);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			break;
		}
	}

	/**
	 * Created on each send click and read by submitRec; it stays null until the first send.
	 */
	ArrayList<String> uploadedImages;
	LoadingDialog loadingDialog;
	/**
	 * 执行发布功能
	 */
	final void submitRec() {
		// The body carries uid, roleid, content and indexed image fields, e.g. two uploaded images
		// become images[0] and images[1].
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.userManager.getUid());
		params.addBodyParameter("roleid", App.userManager.getRoleId());
		params.addBodyParameter("content", remarkEditText.getText().toString());
		int size = uploadedImages.size();
		for (int i = 0; i < size; i++) {
			params.addBodyParameter("images[" + i + "]", uploadedImages.get(i));
		}

		// The POST goes through the shared BaseApplication.httpUtils, and RecCreateCallback, built
		// with this activity, handles the reply.
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
				"https://home.example/apiv1/stream/create", params, new RecCreateCallback(this));

	}

	/**
	 * 复选框选择事件处理
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.wx_circle: // 微信朋友圈
		case R.id.qzone: // QQ空间
		case R.id.sina_weibo: // 微博
			// Checking any platform turns share on.
			if (isChecked)
				shareCheckBox.setChecked(isChecked);
			// Unchecking turns share off only once all three platforms are off: with WeChat
			// Moments and Qzone on, unchecking Qzone leaves share on, and then unchecking WeChat
			// Moments turns it off. When isChecked is true this condition cannot hold, because the
			// toggled box is itself checked.
			if (!wxCircleCheckBox.isChecked() && !sinaWeiboCheckBox.isChecked()
					&& !qzoneCheckBox.isChecked())
				shareCheckBox.setChecked(isChecked);
			break;
		}
	}

	/**
	 * 图片点击事件处理
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(UpdateRecActivity.this, PreViewActivity.class);
		DataPhoto dataPhoto = new DataPhoto();
		// The preview gets the adapter's chosen photos and the tapped position; its result returns
		// as request code 15.
		dataPhoto.setImageLists(photoAdapter.getChosenPhotos());
		dataPhoto.setPosition(position);
		intent.putExtra("DataPhotoDatas", dataPhoto);
		startActivityForResult(intent, 15);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);

	}

	@Override
	public void onDialogConfirm(Object obj) {
		// Confirming cancel reports RESULT_CANCELED to the caller before finish plays the exit
		// animation.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Dismissing without confirming does nothing, so the draft stays on screen.
	 */
	@Override
	public void onDialogDismiss() {
	}
}
