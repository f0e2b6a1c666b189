/*
 * Starts loading the topic page's trend stream once the read request succeeds. The loading view
 * shows when the request starts. A failure ends the sending state and shows a connection error.
 */
package com.mivara.deyijia.activity;

import android.widget.Toast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Answer of activity/read: once the page's activity is known its trend stream is loaded.
 */
class TrendsTopicReadCallback extends RequestCallBack<String> {
	final TrendsTopicDetailActivity activity;

	TrendsTopicReadCallback(TrendsTopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.showLoading();
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		// The response body is not used; only a success triggers the first-page load.
		activity.loadPage(false);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// A failure starts no stream load, so the sending state must be cleared here or the page
		// stays in it.
		activity.resetSending();
		new MessageToast(activity, activity.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
	}
}
