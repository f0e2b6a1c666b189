package com.mivara.deyijia.activity;

import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.data.PrototypeDetailData;

/**
 * Type of the cached room detail of PrototypeDetailActivity.
 */
class PrototypeDetailType extends TypeToken<PrototypeDetailData> {
	final PrototypeDetailActivity activity;

	PrototypeDetailType(PrototypeDetailActivity activity) {
		this.activity = activity;
	}
}
