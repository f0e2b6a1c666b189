package com.mivara.deyijia.adapter;

import com.mivara.deyijia.data.FocusData;

/**
 * Focus (banner) items of a detail page. A screen that shows them takes their clicks through
 * OnFocusItemClickListener.
 */
public class FocusAdapter {

	public interface OnFocusItemClickListener {
		void onFocusItemClick(FocusData data);
	}
}
