package com.mivara.deyijia.activity;

import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.data.PracticalFunctionData;

/**
 * Type of the cached practical-function form that FreeWeighHouseOneActivity restores.
 */
class FreeWeighHouseOneDataType extends TypeToken<PracticalFunctionData> {
	final FreeWeighHouseOneActivity activity;

	FreeWeighHouseOneDataType(FreeWeighHouseOneActivity activity) {
		this.activity = activity;
	}
}
