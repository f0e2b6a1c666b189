/*
 * Swaps a praised trend in the topic page's list for the copy the server returns.
 */
package com.mivara.deyijia.activity;

import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.util.DataCache;

/**
 * The praised trend as the server now holds it replaces the row at position.
 */
class TrendsTopicPraiseCallback implements DataCache.Callback {
	final TrendsTopicDetailActivity activity;
	final TrendData trend;
	final int position;

	TrendsTopicPraiseCallback(TrendsTopicDetailActivity activity, TrendData trend, int position) {
		this.activity = activity;
		this.trend = trend;
		this.position = position;
	}

	@Override
	public void onSuccess(Object data) {
		// The loading view is hidden before the checks, so it also goes when the data is unusable.
		activity.hideLoading();
		// The row may be gone by the time the answer arrives, so the position is checked against
		// the current list size.
		if (data instanceof TrendData && position >= 0 && position < activity.trends.size()) {
			TrendData fresh = (TrendData) data;
			// Copies the old row's expand state so the row keeps its open or closed look.
			fresh.setExpand(trend.getExpand());
			activity.replaceTrend(fresh, position, true);
		}
	}

	@Override
	public void onFailure(String message) {
		activity.hideLoading();
	}
}
