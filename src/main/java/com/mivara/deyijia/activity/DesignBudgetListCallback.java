package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.UserDeviceInfo;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Answer of measure-house/designBudgetList: the last option list of DecorateSecurityTwoActivity.
 * Then the form is filled from the user's stored device info, or from the cached form when there
 * is none, and the loading view goes. A failure shows the retry view.
 */
class DesignBudgetListCallback extends RequestCallBack<String> {
	final DecorateSecurityTwoActivity activity;

	DesignBudgetListCallback(DecorateSecurityTwoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			activity.budgetList = DataUtil.parseDefList(responseInfo.result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The ids of the stored labels are looked up in the four option lists, so the prefill
		// comes last.
		DeyiUtils.markPushRead(activity, new DeyiUtils.UserDeviceCallback() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public Object extractData(ResponseInfo<String> response) {
				return null;
			}

			@Override
			public void onData(Object data) {
				activity.fillForm((UserDeviceInfo) data);
				activity.loadView.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				activity.fillFromCache();
				activity.loadView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadView.setVisibility(View.GONE);
		activity.errorView.setVisibility(View.VISIBLE);
		new MessageToast(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
	}
}
