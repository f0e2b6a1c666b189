package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that survives the IllegalArgumentException of zoomable children (pointer index out of
 * range) and that can be held at a last page: swiping past lockedPosition is refused, and pages
 * up to it stay open.
 */
public class HackyViewPager extends ViewPager {
	private int lockedPosition = Integer.MAX_VALUE;
	private float downX;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getLockedPosition() {
		return lockedPosition;
	}

	public void setLockedPosition(int lockedPosition) {
		this.lockedPosition = lockedPosition;
	}

	/** True while the finger drags towards a page after lockedPosition. */
	private boolean pastLock(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			return false;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			return false;
		}
		return ev.getX() < downX && getCurrentItem() >= lockedPosition;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pastLock(ev)) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pastLock(ev)) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
