package com.mivara.deyijia.activity;

import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.data.PracticalFunctionData;

/**
 * Type of the cached practical-function form that DecorateSecurityOneActivity restores.
 */
class PracticalDataTypeProvider extends TypeToken<PracticalFunctionData> {
	final DecorateSecurityOneActivity activity;

	PracticalDataTypeProvider(DecorateSecurityOneActivity activity) {
		this.activity = activity;
	}
}
