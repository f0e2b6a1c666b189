package com.mivara.deyijia.activity;

import android.view.View;

/**
 * The error view's reload button: hides the error and asks for the detail again.
 */
class ActiveDetailReloadListener implements View.OnClickListener {
	final ActiveDetailActivityOld activity;

	ActiveDetailReloadListener(ActiveDetailActivityOld activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.errorLayout.setVisibility(View.GONE);
		activity.fetchDetail();
	}
}
