package com.mivara.deyijia.activity;

import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.data.TrendData;

/**
 * Type of the trend that TrendDetailActivity reads and caches.
 */
class TrendTypeToken extends TypeToken<TrendData> {
	final TrendDetailActivity activity;

	TrendTypeToken(TrendDetailActivity activity) {
		this.activity = activity;
	}
}
