/*
 * Acts as a normal ViewPager until it is locked. While locked it neither intercepts nor handles
 * touch events, so swipes cannot change the page, and child views still receive touches.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockViewPager extends ViewPager{
	private boolean locked = false;

	public LockViewPager(Context context) {
		super(context);
	}

	public LockViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void toggleLocked() {
		locked = !locked;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!locked) {
			// If the base interception throws IllegalArgumentException, the trace is printed and
			// the event is not intercepted, so the app does not crash.
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!locked) {
			return super.onTouchEvent(ev);
		}
		return false;
	}
}
