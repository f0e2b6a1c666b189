/*
 * Adds vertical fling detection to a ListView: each touch event feeds a VelocityTracker, and when
 * a gesture ends on up or cancel the vertical speed is compared with a threshold to call
 * onSwipeDown or onSwipeUp on the listener. List scrolling is unchanged because every event still
 * goes to the superclass.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ListView;

public class QuickBackListView extends ListView {
	private OnSlidingEventListener slidingEventListener;
	private VelocityTracker velocityTracker;
	/**
	 * Minimum speed in either direction; a lift at 450 px/s fires a callback, one at 200 px/s
	 * fires none.
	 */
	private int velocityThreshold = 300;// pixels per second

	public QuickBackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickBackListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuickBackListView(Context context) {
		super(context);
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void resetVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		trackVelocity(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:

			case MotionEvent.ACTION_CANCEL:
				// Units of 1000 ms give pixels per second; positive Y means downward motion, so
				// +450 calls onSwipeDown and -450 calls onSwipeUp.
				velocityTracker.computeCurrentVelocity(1000);

				final float vec = velocityTracker.getYVelocity();
				if (vec >= velocityThreshold) {
					if (slidingEventListener != null) {
						slidingEventListener.onSwipeDown();
					}
				}
				if (vec <= -velocityThreshold) {
					if (slidingEventListener != null) {
						slidingEventListener.onSwipeUp();
					}
				}
				// Recycled after every gesture, so the next touch obtains a fresh tracker.
				resetVelocityTracker();
		}
		return super.onTouchEvent(event);
	}

	public void setOnSlidingEvent(OnSlidingEventListener eventListener) {
		this.slidingEventListener = eventListener;
	}

	public static interface OnSlidingEventListener {
		void onSwipeUp();

		void onSwipeDown();
	}
}
