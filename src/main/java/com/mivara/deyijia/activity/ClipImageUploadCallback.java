/*
 * Moves the progress dialog through the upload of the clipped avatar. onStart and onSuccess change
 * its text; onFailure and an unreadable answer dismiss it with a toast.
 */
package com.mivara.deyijia.activity;

import android.widget.Toast;

import com.mivara.deyijia.R;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.widget.MessageToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload of ClipImageActivity's clipped avatar. The answer's url is kept as the new avatar, which
 * is then written to the user's profile.
 */
class ClipImageUploadCallback implements ImageCompressor.UploadCallback {
	final ClipImageActivity activity;

	ClipImageUploadCallback(ClipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.progressDialog.setState("上传用户头像…");
	}

	@Override
	public boolean onResponse(String responseString) {
		try {
			// getString throws when the "url" key is missing, so an answer without it takes the
			// same catch path as malformed JSON and returns false.
			activity.avatarUrl = new JSONObject(responseString).getString("url");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			activity.progressDialog.dismiss();
			new MessageToast(activity, activity.getString(R.string.pars_data_error), Toast.LENGTH_LONG);
			return false;
		}
	}

	@Override
	public void onFailure() {
		activity.progressDialog.dismiss();
		new MessageToast(activity, activity.getString(R.string.upload_user_failed), Toast.LENGTH_LONG);
	}

	@Override
	public void onSuccess() {
		// The dialog is relabelled, not dismissed, before uploadAvatarUrl runs.
		activity.progressDialog.setState("修改用户信息…");
		activity.uploadAvatarUrl();
	}

	@Override
	public void onProgress(long total, long current, boolean callbackOnUIThread) {
	}
}
