/*
 * Hides the keyboard and closes the comment box on the topic page when the list is touched.
 */
package com.mivara.deyijia.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Touching the list puts the keyboard and the comment box away; the list still scrolls.
 */
class TrendsTopicTouchListener implements View.OnTouchListener {
	final TrendsTopicDetailActivity activity;

	TrendsTopicTouchListener(TrendsTopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN acts, once per gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Posts the same close message as the resize listener, so both paths close the box in
			// the same way.
			activity.commentHandler.sendMessage(activity.commentHandler.obtainMessage(1, 1, 0));
		}
		// The touch is not consumed, so the list keeps scrolling.
		return false;
	}
}
