package com.mivara.deyijia.activity;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Answer of notify/markasread: a read notification changes the unread count that finish refreshes.
 * A failure is neither shown nor retried.
 */
class MarkReadCallback extends RequestCallBack<String> {
	final TrendDetailActivity activity;

	MarkReadCallback(TrendDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.dataChanged = true;
	}

	@Override
	public void onFailure(HttpException error, String msg) {
	}
}
