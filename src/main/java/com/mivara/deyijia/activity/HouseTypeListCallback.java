/*
 * Handles the house-type answer of DecorateSecurityTwoActivity as one link of a loading chain: a
 * success, even one whose body cannot be parsed, moves on to the decoration levels, while a
 * network failure ends the chain on the error view.
 */
package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Answer of measure-house/houseTypeList: the house-type options of DecorateSecurityTwoActivity; the
 * decoration levels load next. A failure shows the retry view.
 */
class HouseTypeListCallback extends RequestCallBack<String> {
	final DecorateSecurityTwoActivity activity;

	HouseTypeListCallback(DecorateSecurityTwoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			// A parse exception leaves houseTypeList holding whatever value it had before this
			// answer.
			activity.houseTypeList = DataUtil.parseDefList(responseInfo.result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Kept outside the try so the next load still runs after a parse error.
		activity.loadDecorationLevels();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadView.setVisibility(View.GONE);
		activity.errorView.setVisibility(View.VISIBLE);
		new MessageToast(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
	}
}
