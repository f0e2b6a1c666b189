/*
 * A dialog previewing a shared item before sending: the sender's avatar and username, plus a title
 * prefixed with "[位置]" for type 3 or "[分享]" otherwise. When the thumbnail URL names an image file,
 * a sized picture replaces the title text, and tapping it opens PhotoViewActivity with that URL.
 * All views are bound in onCreate from the contact data given to the constructor. The cancel and
 * exit buttons each call the matching listener method and then dismiss.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.data.SelectContactData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.FileUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;

import java.util.ArrayList;

public class ContactShareDialog extends Dialog {

	private TextView headerText;
	private ImageView marchImage;
	private ImageView pictureImage;
	private TextView usernameText, shareTitleText;
	private TextView cancelButton, exitButton;
	private Context context;
	private OnShareActionListener listener;
	private SelectContactData contactData;
	private StringBuilder titleBuilder;
	/**
	 * Both limits are 160dp converted to pixels; loadImage caps the preview size with them.
	 */
	private int maxWidth, maxHeight;

	public ContactShareDialog(Context context, SelectContactData contactData, int style, OnShareActionListener listener) {
		super(context, style);
		this.context = context;
		this.listener = listener;
		this.contactData = contactData;
		maxWidth = AppUtil.dipToPx(context, 160);
		maxHeight = AppUtil.dipToPx(context, 160); // 计算允许显示的最大宽高
	}

	/**
	 * 分享
	 */
	public interface OnShareActionListener {
		void onExit();

		void onCancel();
	}

	public void setListener(OnShareActionListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_shape_dialog);
		headerText = (TextView) findViewById(R.id.tv_1);
		marchImage = (ImageView) findViewById(R.id.iv_march);
		pictureImage = (ImageView) findViewById(R.id.iv_picture);
		usernameText = (TextView) findViewById(R.id.tv_march);
		shareTitleText = (TextView) findViewById(R.id.tv_content);
		cancelButton = (TextView) findViewById(R.id.cancel);
		exitButton = (TextView) findViewById(R.id.exit);

		ViewUtils.setSecondaryTypeface(new TextView[]{cancelButton, exitButton, shareTitleText, usernameText, headerText});

		usernameText.setText(contactData.getUsername());
		titleBuilder = new StringBuilder();
		// Type 3 is labelled as a location; every other type is labelled as a share.
		if (contactData.getType() == 3) {
			shareTitleText.setText(titleBuilder.append("[位置]").append(contactData.getTitle()));
		} else {
			shareTitleText.setText(titleBuilder.append("[分享]").append(contactData.getTitle()));
		}		
		// Needs a non-empty URL that FileUtils accepts as an image; otherwise the text title stays
		// and no picture is loaded.
		if (!TextUtils.isEmpty(contactData.getThumUrl()) && FileUtils.isImageFile(contactData.getThumUrl())) {
			pictureImage.setVisibility(View.VISIBLE);
			shareTitleText.setVisibility(View.GONE);
			loadImage(pictureImage, contactData.getThumUrl(), false);
		}

		ImageLoader2.displayAvatar(marchImage, contactData.getLogo(), contactData.getRole_id());
		cancelButton.setOnClickListener(v -> onCancelClick(v));
		exitButton.setOnClickListener(v -> onExitClick(v));

	}

	/**
	 * listener is called without a null check, so one must come from the constructor or
	 * setListener before a button is tapped.
	 */
	private void onCancelClick(View v) {
		listener.onCancel();
		dismiss();
	}

	private void onExitClick(View v) {
		listener.onExit();
		dismiss();
	}

	/**
	 * 查看大图
	 * @param imgurls
	 */
	private void openPhotoView (ArrayList imgurls, View view ) {
		Intent intent = new Intent(context, PhotoViewActivity.class);
		DataPhotoView dataPhotoView = new DataPhotoView();
		dataPhotoView.setImageLists(imgurls);
		dataPhotoView.setPosition(1);
		dataPhotoView.setIsHide(true);
		intent.putExtra("DataPhotoViewDatas",dataPhotoView);
		context.startActivity(intent);
	}

	/**
	 * 加载图片
	 * @param imageView
	 * @param imgUrl
	 * @param isBig 是否是高清大图
	 */
	private void loadImage (ImageView imageView, String imgUrl, boolean isBig){
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		String wh[] = isBig ? AppUtil.getImageSize(imgUrl) : AppUtil.parseImageSize(imgUrl);
		// Width is the parsed width capped at maxWidth, or maxWidth when no two-part size was
		// found. For example, with maxWidth 480, "300"/"200" gives 300 and "800"/"600" gives 480.
		layoutParams.width = (int) ((wh != null && wh.length == 2) ? (Float.valueOf(wh[0]) >= maxWidth ?
				maxWidth : Float.valueOf(wh[0])) : maxWidth );
		if (isBig) {
			layoutParams.height = (int) ((wh != null && wh.length == 2) ? ((Float.valueOf(wh[1]) >= maxHeight) ?
					maxWidth : Float.valueOf(wh[1])) : maxWidth);
		} else {
			// Small images take their height from the URL's ratio at the chosen width; a negative
			// result or one at or above maxHeight becomes maxHeight.
			int smallHeight = AppUtil.getHeightByRatio(imgUrl, (float) layoutParams.width);
			if (smallHeight < 0 || smallHeight >= maxHeight) { // 超出范围取最大高度
				smallHeight = maxHeight;
			}
			layoutParams.height = smallHeight;
		}

		imageView.setLayoutParams(layoutParams);

		if (isBig) {
			ImageLoader2.displayImage(imageView, imgUrl, true);
		} else {
			ImageLoader2.displayImage(imageView, imgUrl);
		}

		// A one-entry list captured by the click lambda, so the viewer always opens with just this
		// URL.
		final ArrayList<String> previewIntentImages = new ArrayList<String>();
		previewIntentImages.add(0, imgUrl);
		imageView.setOnClickListener(v -> openPhotoView(previewIntentImages ,v));

	}
}
