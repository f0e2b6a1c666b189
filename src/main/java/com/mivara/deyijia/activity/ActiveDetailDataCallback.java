package com.mivara.deyijia.activity;

import android.view.View;

import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.util.DataCache;

/**
 * Receives the groupon from DataCache: the pages are rebuilt on it and the loading view goes.
 */
class ActiveDetailDataCallback implements DataCache.Callback {
	final ActiveDetailActivityOld activity;

	ActiveDetailDataCallback(ActiveDetailActivityOld activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object data) {
		activity.loadLayout.setVisibility(View.GONE);
		if (data instanceof GWDatas) {
			activity.setGoodsData((GWDatas) data);
			activity.setupPager();
		}
	}

	@Override
	public void onFailure(String message) {
		activity.loadLayout.setVisibility(View.GONE);
	}
}
