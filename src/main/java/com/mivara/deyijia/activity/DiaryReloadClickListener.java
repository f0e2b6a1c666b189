package com.mivara.deyijia.activity;

import android.view.View;

/**
 * The error view's reload button loads the diary again.
 */
class DiaryReloadClickListener implements View.OnClickListener {
	final DiaryActivity activity;

	DiaryReloadClickListener(DiaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.refresh();
	}
}
