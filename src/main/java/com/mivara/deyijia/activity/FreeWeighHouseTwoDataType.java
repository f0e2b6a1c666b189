package com.mivara.deyijia.activity;

import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.data.PracticalFunctionData;

/**
 * Type of the cached practical-function form that FreeWeighHouseTwoActivity restores.
 */
class FreeWeighHouseTwoDataType extends TypeToken<PracticalFunctionData> {
	final FreeWeighHouseTwoActivity activity;

	FreeWeighHouseTwoDataType(FreeWeighHouseTwoActivity activity) {
		this.activity = activity;
	}
}
