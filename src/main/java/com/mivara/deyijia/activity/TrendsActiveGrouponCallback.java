/*
 * Keeps the last groupon that the cache delivers for the activity page.
 */
package com.mivara.deyijia.activity;

import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.util.DataCache;

/**
 * Receives the groupon of the activity page, which sign-up needs.
 */
class TrendsActiveGrouponCallback implements DataCache.Callback {
	final TrendsActiveActivity activity;

	TrendsActiveGrouponCallback(TrendsActiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object data) {
		// Any other object leaves the groupon held before.
		if (data instanceof GWDatas) {
			activity.groupon = (GWDatas) data;
		}
	}

	/**
	 * A failure changes nothing, so a groupon read earlier stays usable.
	 */
	@Override
	public void onFailure(String message) {
	}
}
