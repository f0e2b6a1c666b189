package com.mivara.deyijia.activity;

import com.mivara.deyijia.widget.DragTopLayout;

/**
 * Pulling the page down past the top picture reloads the detail.
 */
class ActiveDetailDragListener implements DragTopLayout.DragListener {
	final ActiveDetailActivityOld activity;

	ActiveDetailDragListener(ActiveDetailActivityOld activity) {
		this.activity = activity;
	}

	@Override
	public void onStateChanged(DragTopLayout.State state) {
	}

	@Override
	public void onSlide(float progress) {
	}

	@Override
	public void onRefresh() {
		activity.fetchDetail();
	}
}
