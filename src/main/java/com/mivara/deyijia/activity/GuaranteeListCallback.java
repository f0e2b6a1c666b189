package com.mivara.deyijia.activity;

import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.widget.MessageToast;

import org.json.JSONObject;

/**
 * First step of DecorateSecurityOneActivity's load: decoration-guarantee/list, asked for one row
 * only for its total_nums, the count of owners who applied so far. The count goes in the
 * guarantee line and the building types load next; a failed load shows the retry view.
 */
class GuaranteeListCallback extends RequestCallBack<String> {
	final DecorateSecurityOneActivity activity;

	GuaranteeListCallback(DecorateSecurityOneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			int count = new JSONObject(responseInfo.result).optInt("total_nums");
			activity.guaranteeText.setText(Html.fromHtml(activity.getString(R.string.guarantee_content,
					"<font color='#ff6941'>" + count + "</font>")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.loadBuildTypes();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadView.setVisibility(View.GONE);
		activity.errorView.setVisibility(View.VISIBLE);
		new MessageToast(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
	}
}
