/*
 * Stores the style options and moves FreeWeighHouseTwoActivity's option-list chain on to the
 * budgets, the last list before the form is filled.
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
 * Answer of def-goodat-style/list: the style options of FreeWeighHouseTwoActivity; the design
 * budgets load next. A failure shows the retry view.
 */
class FreeWeighHouseTwoStyleCallback extends RequestCallBack<String> {
	final FreeWeighHouseTwoActivity activity;

	FreeWeighHouseTwoStyleCallback(FreeWeighHouseTwoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			// A parse exception is only logged, so styles keeps its previous value and the budgets
			// are still requested.
			activity.styles = DataUtil.parseDefList(responseInfo.result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.loadBudgets();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// The budgets are not requested after a failure, so the form is not prefilled from this
		// path.
		activity.loadView.setVisibility(View.GONE);
		activity.errorView.setVisibility(View.VISIBLE);
		new MessageToast(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
	}
}
