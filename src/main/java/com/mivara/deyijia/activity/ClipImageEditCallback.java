/*
 * Last step of the avatar change. ClipImageActivity's progress dialog is dismissed on every
 * outcome. The screen stays open on any answer other than "[1]" and on a network failure.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Answer of roleuser/edit for ClipImageActivity's new avatar: only an exact "[1]" counts as saved,
 * which closes the screen with RESULT_OK.
 */
class ClipImageEditCallback extends RequestCallBack<String> {
	final ClipImageActivity activity;

	ClipImageEditCallback(ClipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.progressDialog.dismiss();
		// The whole body is compared as one string, so any other answer, "[0]" or "[1]" padded
		// with spaces alike, counts as a failure.
		if ("[1]".equals(responseInfo.result)) {
			new MessageToast(activity, activity.getString(R.string.update_user_success), Toast.LENGTH_LONG);
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			new MessageToast(activity, activity.getString(R.string.update_user_failed), Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.progressDialog.dismiss();
		new MessageToast(activity, activity.getString(R.string.update_user_failed), Toast.LENGTH_LONG);
	}
}
