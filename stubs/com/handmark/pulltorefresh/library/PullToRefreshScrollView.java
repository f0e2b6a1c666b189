/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshScrollView,
 * with the fork's ScrollViewListener). Children given in XML go into the inner ScrollView. Own
 * code, only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	/** The fork's scroll callback: the inner ScrollView's onScrollChanged. */
	public interface ScrollViewListener {
		void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener mScrollViewListener;

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		mScrollViewListener = listener;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				if (mScrollViewListener != null) {
					mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
				}
			}
		};
		// The library gives its ScrollView a fixed id from its own resources, and from API 9 on
		// uses an internal subclass with overscroll handling; this stub uses a plain ScrollView
		// with a generated id.
		scrollView.setId(View.generateViewId());
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View scrollViewChild = mRefreshableView.getChildAt(0);
		if (null != scrollViewChild) {
			return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		return false;
	}
}
