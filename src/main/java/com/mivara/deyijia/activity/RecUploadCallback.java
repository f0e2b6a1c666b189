/*
 * Drives the photo step of UpdateRecActivity's posting: onStart shows a shared loading dialog,
 * each onResponse adds one url to uploadedImages, and onSuccess calls submitRec. RecCreateCallback
 * later dismisses that same dialog on the post's answer.
 */
package com.mivara.deyijia.activity;

import android.widget.Toast;
import org.json.JSONException;
import org.json.JSONObject;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Upload of the home record's photos. Each answer's url is collected; when all are up the record
 * itself is posted with them.
 */
class RecUploadCallback implements ImageCompressor.UploadCallback {
	final UpdateRecActivity activity;

	RecUploadCallback(UpdateRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		// Created once and reused by later attempts.
		if (activity.loadingDialog == null) {
			activity.loadingDialog = new LoadingDialog(activity, R.style.Dialog);
		}
		activity.loadingDialog.show();
		activity.loadingDialog.setState("正在上传图片…");
	}

	@Override
	public boolean onResponse(String responseString) {
		try {
			activity.uploadedImages.add(new JSONObject(responseString).getString("url"));
			// false reports a response without a readable url, and nothing is added to
			// uploadedImages for it.
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onFailure() {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		new MessageToast(activity, activity.getString(R.string.upload_failed), Toast.LENGTH_LONG);
	}

	@Override
	public void onSuccess() {
		activity.submitRec();
	}

	@Override
	public void onProgress(long total, long current, boolean callbackOnUIThread) {
	}
}
