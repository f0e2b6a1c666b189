package com.mivara.deyijia.activity;

import com.mivara.deyijia.widget.ResizeLinearLayout;

/**
 * The screen grows back when the keyboard goes away: the reply bar closes with it.
 */
class ResizeListener implements ResizeLinearLayout.OnResizeListener {
	final TrendDetailActivity activity;

	ResizeListener(TrendDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		if (oldh != 0 && h > oldh) {
			activity.hideReplyBox();
		}
	}
}
