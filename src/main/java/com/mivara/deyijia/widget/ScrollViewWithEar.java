/*
 * Reports over-scroll to a listener. Each overScrollBy call checks whether the new vertical
 * position leaves the allowed range and, if so, calls the top or bottom callback by scroll
 * direction. It always calls onOverScrolled, then lets ScrollView do the actual scrolling.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 通过判断滚动到顶端，继续滚动的值进行处理
 * 
 */
public class ScrollViewWithEar extends ScrollView {

	private ScrollListener scrollListener = null;

	public void setScrollViewListener(ScrollListener scrollViewListener) {
		this.scrollListener = scrollViewListener;
	}

	public ScrollViewWithEar(Context context) {
		super(context);
	}

	public ScrollViewWithEar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewWithEar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 接口
	 * 
	 */
	public interface ScrollListener {

		public void onTopOverScroll(int diff, boolean touching);

		public void onBottomOverScroll(int diff, boolean touching);

		public void onOverScrolled(ScrollViewWithEar v, int diff, boolean touching,
				boolean clamped);

	}

	/**
	 * 判断超出界限
	 */

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		boolean clampedY = false;

		// here we reproduce the computation performed by the View class
		// in order to figure out whether onOverScrolled() will get called
		int newScrollY = scrollY + deltaY;
		// The allowed range is from -maxOverScrollY to scrollRangeY + maxOverScrollY; e.g. with a
		// range of 500 and no over-scroll, a delta of 10 at 495 gives 505 and clamps at the
		// bottom.
		final int top = -maxOverScrollY;
		final int bottom = maxOverScrollY + scrollRangeY;
		if (newScrollY > bottom) {
			clampedY = true;
		} else if (newScrollY < top) {
			clampedY = true;
		}

		if (clampedY) {
			// The sign of deltaY picks the edge, so the top callback gets a negative diff; a zero
			// delta calls neither.
			if (deltaY > 0) {
				// bottom of list reached
				if (null != scrollListener)
					scrollListener.onBottomOverScroll(deltaY, isTouchEvent);
			} else if (deltaY < 0) {
				// top of list reached
				if (null != scrollListener)
					scrollListener.onTopOverScroll(deltaY, isTouchEvent);
			}
		}
		if (null != scrollListener)
			scrollListener.onOverScrolled(this, deltaY, isTouchEvent, clampedY);
		// ScrollView's result is returned unchanged; the listener cannot alter the scroll.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
				isTouchEvent);
	}
}
