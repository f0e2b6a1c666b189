/*
 * onInterceptTouchEvent records each ACTION_DOWN point and the row under it. When a move goes
 * sideways past the touch slop, it takes the gesture, and onTouchEvent then drags that row by its
 * translation. On release or cancel the row snaps back, and the listener is called only for an
 * ACTION_UP past a third of the list's width. Mainly vertical moves are left to the normal list
 * scrolling.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped sideways. A row dragged past a third of the list's width is
 * reported to the listener with the direction; a shorter drag springs back.
 */
public class SlideCutListView extends ListView {

	public enum SlideDirection {
		LEFT, RIGHT
	}

	public interface SlideCutListener {
		void removeItem(SlideDirection direction, int position);
	}

	private final int touchSlop;
	private SlideCutListener removeListener;
	/**
	 * Adapter position of the touched row, or INVALID_POSITION when the touch hit no row.
	 */
	private int slidePosition = INVALID_POSITION;
	private View slideView;
	private float downX;
	private float downY;
	private boolean sliding;

	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRemoveListener(SlideCutListener removeListener) {
		this.removeListener = removeListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			sliding = false;
			// pointToPosition gives an adapter position, but getChildAt needs an index among
			// visible children, hence subtracting the first visible position.
			slidePosition = pointToPosition((int) downX, (int) downY);
			slideView = slidePosition == INVALID_POSITION ? null
					: getChildAt(slidePosition - getFirstVisiblePosition());
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && slideView != null) {
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			// A swipe starts only when the move is longer than the slop and more sideways than
			// vertical; dx 20 with dy 30 stays a scroll.
			if (dx > touchSlop && dx > dy) {
				sliding = true;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that are not a swipe keep the list's usual behaviour.
		if (!sliding || slideView == null) {
			return super.onTouchEvent(ev);
		}
		float dx = ev.getX() - downX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			slideView.setTranslationX(dx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row always goes back in place; taking the item out of the data is left to the
			// listener.
			slideView.setTranslationX(0);
			sliding = false;
			// Example: on a 900px wide list the limit is 300px, so releasing at dx -350 reports
			// LEFT and releasing at dx 250 reports nothing.
			if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f
					&& removeListener != null) {
				removeListener.removeItem(dx < 0 ? SlideDirection.LEFT : SlideDirection.RIGHT, slidePosition);
			}
			slideView = null;
			return true;
		default:
			return true;
		}
	}
}
