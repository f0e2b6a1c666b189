package com.mivara.deyijia.activity;

import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.data.DiaryData;

/**
 * Type of the diary list envelope that DiaryActivity reads and caches.
 */
class DiaryListTypeToken extends TypeToken<DiaryData> {
	final DiaryActivity activity;

	DiaryListTypeToken(DiaryActivity activity) {
		this.activity = activity;
	}
}
