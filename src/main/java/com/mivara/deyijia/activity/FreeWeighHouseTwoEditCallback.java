package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Answer of measure-house/edit: the details are saved, which ends the measuring request. A failure
 * keeps the form for another try.
 */
class FreeWeighHouseTwoEditCallback extends RequestCallBack<String> {
	final FreeWeighHouseTwoActivity activity;

	FreeWeighHouseTwoEditCallback(FreeWeighHouseTwoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.loadView.setVisibility(View.GONE);
		Toast.makeText(activity, "提交成功", Toast.LENGTH_LONG).show();
		activity.finish();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadView.setVisibility(View.GONE);
		new MessageToast(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
	}
}
