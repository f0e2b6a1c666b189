package com.mivara.deyijia.activity;

import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.data.TrendData;

import java.util.ArrayList;

/**
 * Type of the trend list that the activity page keeps.
 */
class TrendListTypeToken extends TypeToken<ArrayList<TrendData>> {
	final TrendsActiveActivity activity;

	TrendListTypeToken(TrendsActiveActivity activity) {
		this.activity = activity;
	}
}
