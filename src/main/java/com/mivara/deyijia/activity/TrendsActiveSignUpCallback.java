/*
 * Ends a sign-up request on the activity page and tells the user the result.
 */
package com.mivara.deyijia.activity;

import android.widget.Toast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Answer of activity/sign-up: the loading view goes and the user is told how it went.
 */
class TrendsActiveSignUpCallback extends RequestCallBack<String> {
	final TrendsActiveActivity activity;

	TrendsActiveSignUpCallback(TrendsActiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		// Both outcomes clear sending, so the user can sign up again after either a success or a
		// failure.
		activity.sending = false;
		activity.hideLoading();
		// The body is not inspected, so any successful answer counts as signed up.
		new MessageToast(activity, "报名成功", Toast.LENGTH_SHORT);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.sending = false;
		activity.hideLoading();
		new MessageToast(activity, activity.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
	}
}
