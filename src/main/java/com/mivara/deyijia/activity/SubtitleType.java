package com.mivara.deyijia.activity;

import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.data.SubtitleData;

/**
 * Type of the cached room bookings of PrototypeDetailActivity.
 */
class SubtitleType extends TypeToken<SubtitleData> {
	final PrototypeDetailActivity activity;

	SubtitleType(PrototypeDetailActivity activity) {
		this.activity = activity;
	}
}
