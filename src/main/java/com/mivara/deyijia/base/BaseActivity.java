package com.mivara.deyijia.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.PhotoChooseActivity;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataPhoto;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

/**
 * Base of the app's screens: each one is kept in ActivityStack while it lives, so that the
 * screens can ask whether another one is open. It also holds the keyboard, phone and photo-picker
 * helpers that the screens share.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Hides the soft keyboard of the focused view; without a focused view nothing is hidden.
	 */
	protected void hideKeyboard() {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The text of a content item, for the screens that offer it; none here.
	 */
	protected String getContentText(int position) {
		return null;
	}

	/** 申请电话权限后拨打电话 */
	@SuppressLint("CheckResult")
	public void callPhone(final String phoneNum) {
		RxPermissions rxPermissions = new RxPermissions(this);
		// One answer comes for each permission: the call starts once.
		final boolean[] opened = {false};
		rxPermissions.requestEach(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							if (!opened[0] && Manifest.permission.CALL_PHONE.equals(permission.name)) {
								opened[0] = true;
								startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
							}
						} else if (!permission.shouldShowRequestPermissionRationale) {
							AppUtil.showHelpDialog(BaseActivity.this);
						}
					}
				});
	}

	public void choosePhotos(int maxPhotoNum, int requestCode) {
		choosePhotos(maxPhotoNum, requestCode, null);
	}

	/**
	 * Opens the photo picker for at most maxPhotoNum photos, with selectImg already chosen; the
	 * result comes back to onActivityResult under requestCode.
	 */
	@SuppressLint("CheckResult")
	public void choosePhotos(final int maxPhotoNum, final int requestCode, final ArrayList<PhotoChooseData> selectImg) {
		RxPermissions rxPermissions = new RxPermissions(this);
		// One answer comes for each permission: the picker opens once.
		final boolean[] opened = {false};
		rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							if (!opened[0] && !ActivityStack.getInstance().containsActivity(PhotoChooseActivity.class)) {
								opened[0] = true;
								Intent intent = new Intent(BaseActivity.this, PhotoChooseActivity.class);
								DataPhoto dataPhoto = new DataPhoto();
								dataPhoto.setMaxPhotoNum(maxPhotoNum);
								dataPhoto.setSelectImg(selectImg);
								intent.putExtra(DataPhoto.PHOTO_DATAS, dataPhoto);
								startActivityForResult(intent, requestCode);
								overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
							}
						} else if (!permission.shouldShowRequestPermissionRationale) {
							AppUtil.showHelpDialog(BaseActivity.this);
						}
					}
				});
	}
}
