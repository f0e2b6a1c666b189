package com.mivara.deyijia.activity;

import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.data.PracticalFunctionData;

/**
 * Type of the cached practical-function form that DecorateSecurityTwoActivity restores.
 */
class PracticalDataTypeProvider2 extends TypeToken<PracticalFunctionData> {
	final DecorateSecurityTwoActivity activity;

	PracticalDataTypeProvider2(DecorateSecurityTwoActivity activity) {
		this.activity = activity;
	}
}
