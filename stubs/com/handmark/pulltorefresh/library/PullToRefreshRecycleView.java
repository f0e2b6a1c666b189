/*
 * Stand-in for the app fork's addition to Android-PullToRefresh
 * (com.handmark.pulltorefresh.library.PullToRefreshRecycleView): pull-to-refresh around a
 * RecyclerView, handing the list calls on to it. Own code, only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PullToRefreshRecycleView extends PullToRefreshBase<RecyclerView> {

	public PullToRefreshRecycleView(Context context) {
		super(context);
	}

	public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		RecyclerView recyclerView = new RecyclerView(context, attrs);
		recyclerView.setId(View.generateViewId());
		return recyclerView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	public void setAdapter(RecyclerView.Adapter<?> adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		mRefreshableView.setLayoutManager(layoutManager);
	}

	public void setHasFixedSize(boolean hasFixedSize) {
		mRefreshableView.setHasFixedSize(hasFixedSize);
	}

	public void setItemAnimator(RecyclerView.ItemAnimator animator) {
		mRefreshableView.setItemAnimator(animator);
	}

	public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
		mRefreshableView.addOnScrollListener(listener);
	}

	/** Scrolls the list to the given adapter position, smoothly or at once. */
	public void scrollToPosition(int position, boolean smooth) {
		if (position < 0) {
			return;
		}
		if (smooth) {
			mRefreshableView.smoothScrollToPosition(position);
		} else {
			mRefreshableView.scrollToPosition(position);
		}
	}
}
