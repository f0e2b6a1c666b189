package com.mivara.deyijia.widget;

/**
 * Posted when the top view of an expanded DragTopLayout changes height: reports the new content
 * top as the slide progress once the current layout pass is over.
 */
class ExpandHeightRunnable implements Runnable {
	final DragTopLayout layout;
	final int height;

	ExpandHeightRunnable(DragTopLayout layout, int height) {
		this.layout = layout;
		this.height = height;
	}

	@Override
	public void run() {
		DragTopLayout.dispatchSlideProgress(layout, height);
	}
}
