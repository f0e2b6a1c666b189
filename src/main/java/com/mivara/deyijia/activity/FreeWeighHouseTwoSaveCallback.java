package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.mivara.deyijia.R;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.MessageToast;

/**
 * The form of FreeWeighHouseTwoActivity is kept as the user's device info first; once that is
 * stored the measuring request itself is sent. A failure keeps the form for another try.
 */
class FreeWeighHouseTwoSaveCallback implements DeyiUtils.UserDeviceCallback {
	final FreeWeighHouseTwoActivity activity;

	FreeWeighHouseTwoSaveCallback(FreeWeighHouseTwoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
		activity.loadView.setVisibility(View.VISIBLE);
	}

	@Override
	public Object extractData(ResponseInfo<String> response) {
		return null;
	}

	@Override
	public void onData(Object data) {
		activity.submitEdit();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadView.setVisibility(View.GONE);
		new MessageToast(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
	}
}
