package com.mivara.deyijia.activity;

import android.view.View;

/**
 * The error view's reload button of GrouponDetailWhiteActivity: hides the error and asks for the
 * detail again.
 */
class ReloadClickListener implements View.OnClickListener {
	final GrouponDetailWhiteActivity activity;

	ReloadClickListener(GrouponDetailWhiteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.errorLayout.setVisibility(View.GONE);
		activity.requestGrouponDetail();
	}
}
