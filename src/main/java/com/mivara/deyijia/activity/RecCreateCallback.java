package com.mivara.deyijia.activity;

import android.app.Activity;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Answer of stream/create: a posted record closes the screen with RESULT_OK; a failure keeps the
 * text so it can be sent again.
 */
class RecCreateCallback extends RequestCallBack<String> {
	final UpdateRecActivity activity;

	RecCreateCallback(UpdateRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		new MessageToast(activity, "发布成功", Toast.LENGTH_SHORT);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		new MessageToast(activity, activity.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
	}
}
