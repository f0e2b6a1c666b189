/*
 * Loads one trend for TrendDetailActivity in two stages: onStart calls fetchTrend, and onSuccess
 * replaces the shown trend with the server copy, caches it and marks it read. Whether
 * activity.trend is set decides, on each failure path, if the error view shows; with a trend on
 * screen only a toast appears.
 */
package com.mivara.deyijia.activity;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;

import java.lang.reflect.Type;

/**
 * Answer of stream/read. A cached copy is shown while the request runs; the fresh trend is
 * stamped, cached under the read url with the id, shown, and then marked as read.
 */
class ReadTrendCallback extends RequestCallBack<String> {
	final TrendDetailActivity activity;

	ReadTrendCallback(TrendDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.fetchTrend();
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Type type = new TrendTypeToken(activity).getType();
		TrendData data = null;
		try {
			data = DataUtil.fromJson(responseInfo.result, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.loadLayout.setVisibility(View.GONE);
		// A body without an id is treated like a parse error.
		if (data == null || data.getId() == null) {
			if (activity.trend == null) {
				activity.errorLayout.setVisibility(View.VISIBLE);
			}
			new MessageToast(activity, activity.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
			return;
		}
		// elapsedRealtime counts from boot, so the stamp on the cached copy compares only with
		// times from the same boot.
		data.setTimeTag(SystemClock.elapsedRealtime());
		App.userManager.setObject("https://api.homeapp.example/apiv1/stream/read_streamId_" + activity.trendId, data, type);
		activity.errorLayout.setVisibility(View.GONE);
		activity.trend = data;
		activity.refreshViews();
		// Runs only after a usable answer, so a failed read never marks the notification.
		activity.markAsRead();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadLayout.setVisibility(View.GONE);
		if (activity.trend == null) {
			activity.errorLayout.setVisibility(View.VISIBLE);
		}
		new MessageToast(activity, activity.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
	}
}
