package com.mivara.deyijia.activity;

import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.data.GWDatas;

/**
 * Type of the cached groupon detail of GrouponDetailWhiteActivity.
 */
class TypeTokenHolder extends TypeToken<GWDatas> {
	final GrouponDetailWhiteActivity activity;

	TypeTokenHolder(GrouponDetailWhiteActivity activity) {
		this.activity = activity;
	}
}
