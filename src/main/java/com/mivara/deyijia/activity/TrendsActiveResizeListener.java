package com.mivara.deyijia.activity;

import com.mivara.deyijia.widget.ResizeRelativeLayout;

/**
 * The screen grows back when the keyboard goes away: the comment box closes with it.
 */
class TrendsActiveResizeListener implements ResizeRelativeLayout.OnResizeListener {
	final TrendsActiveActivity activity;

	TrendsActiveResizeListener(TrendsActiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		if (oldh != 0 && h > oldh) {
			activity.commentHandler.sendMessage(activity.commentHandler.obtainMessage(1, 1, 0));
		}
	}
}
