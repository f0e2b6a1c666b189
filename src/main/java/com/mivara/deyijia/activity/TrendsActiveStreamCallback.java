/*
 * Applies one page of the activity's trend stream. The body is parsed into a TrendData whose data
 * list holds the trends. That list either replaces the held trends or is merged after them. The
 * adapter is then rebuilt from activity.trends and the refresh state ends.
 */
package com.mivara.deyijia.activity;

import android.widget.Toast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;

import java.util.ArrayList;

/**
 * Answer of stream/list. A refresh replaces the stream; a further page is merged after what is
 * held. The list then shows the stream and every loading state ends.
 */
class TrendsActiveStreamCallback extends RequestCallBack<String> {
	final TrendsActiveActivity activity;
	final boolean loadMore;

	TrendsActiveStreamCallback(TrendsActiveActivity activity, boolean loadMore) {
		this.activity = activity;
		this.loadMore = loadMore;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		TrendData page = null;
		try {
			page = DataUtil.fromJson(responseInfo.result, new TypeToken<TrendData>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A body that cannot be parsed gives a null page and so a null result.
		ArrayList<TrendData> result = page == null ? null : page.getData();
		if (loadMore) {
			// A further page passes its result to mergeTrends as is, even when it is null.
			activity.mergeTrends(result);
		} else if (result != null) {
			activity.trends.clear();
			activity.appendTrends(result);
		}
		// The adapter's list is cleared and filled again from activity.trends, so both lists
		// always end with the same rows.
		activity.adapter.getDatas().clear();
		activity.adapter.getDatas().addAll(activity.trends);
		activity.adapter.notifyDataSetChanged();
		activity.stopRefreshing();
		// The toast comes after the list is redrawn, so the rows already held stay on screen.
		if (page == null) {
			new MessageToast(activity, activity.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.stopRefreshing();
		new MessageToast(activity, activity.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
	}
}
