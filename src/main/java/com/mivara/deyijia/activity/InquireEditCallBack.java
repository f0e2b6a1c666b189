package com.mivara.deyijia.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Answer of inquire/edit: a saved contact time closes the quotation screen with RESULT_OK (which
 * also closes the consult screen that opened it). A failure keeps the screen so it can be sent again.
 */
class InquireEditCallBack extends RequestCallBack<String> {
	final QuotationActivity activity;

	InquireEditCallBack(QuotationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.loadingView.setVisibility(View.GONE);
		new MessageToast(activity, activity.getString(R.string.apply_for_success), Toast.LENGTH_SHORT);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadingView.setVisibility(View.GONE);
		new MessageToast(activity, activity.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
	}
}
