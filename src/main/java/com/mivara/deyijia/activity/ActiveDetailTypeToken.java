package com.mivara.deyijia.activity;

import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.data.GWDatas;

/**
 * Type of the cached groupon detail of ActiveDetailActivityOld.
 */
class ActiveDetailTypeToken extends TypeToken<GWDatas> {
	final ActiveDetailActivityOld activity;

	ActiveDetailTypeToken(ActiveDetailActivityOld activity) {
		this.activity = activity;
	}
}
