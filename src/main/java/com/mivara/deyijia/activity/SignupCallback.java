package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Answer of groupon/signup for GrouponDetailWhiteActivity. A body of exactly "[1]" is a joined
 * groupon: the button shows it and finish() hands the change back. signingUp is left set; the
 * dialog's cancel or finish() clears it.
 */
class SignupCallback extends RequestCallBack<String> {
	final GrouponDetailWhiteActivity activity;

	SignupCallback(GrouponDetailWhiteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.loadLayout.setVisibility(View.GONE);
		if ("[1]".equals(responseInfo.result)) {
			activity.joinButton.setText("已参团");
			activity.joinButton.setEnabled(false);
			activity.needsRefresh = true;
			new MessageToast(activity, "报名成功", Toast.LENGTH_SHORT);
		} else {
			new MessageToast(activity, activity.getResources().getString(R.string.join_failed), Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadLayout.setVisibility(View.GONE);
		if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
			new MessageToast(activity, activity.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
			return;
		}
		try {
			ErrorData errorData = new Gson().fromJson(msg, ErrorData.class);
			new MessageToast(activity, errorData.error.getMessage(), Toast.LENGTH_LONG);
			// A sold-out groupon can't be joined any more.
			if (errorData.error.getMessage().contains("完") || errorData.error.getMessage().contains("光")) {
				activity.joinButton.setText("已抢光");
				activity.joinButton.setEnabled(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			new MessageToast(activity, activity.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
		}
	}
}
