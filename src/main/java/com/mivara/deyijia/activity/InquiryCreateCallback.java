package com.mivara.deyijia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.widget.MessageToast;

import org.json.JSONObject;

/**
 * Answer of inquire/create: the new inquiry's id and the requirement text go on to the quotation
 * screen (request code 19, whose result closes the consult screen too). A failure keeps the form.
 */
class InquiryCreateCallback extends RequestCallBack<String> {
	final OnlineConsultActivity activity;

	InquiryCreateCallback(OnlineConsultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.loadingView.setVisibility(View.GONE);
		String id;
		try {
			id = new JSONObject(responseInfo.result).getString("id");
		} catch (Exception e) {
			new MessageToast(activity, activity.getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(activity, QuotationActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("requirement", activity.requirementText);
		activity.startActivityForResult(intent, 19);
		activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadingView.setVisibility(View.GONE);
		new MessageToast(activity, activity.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
	}
}
