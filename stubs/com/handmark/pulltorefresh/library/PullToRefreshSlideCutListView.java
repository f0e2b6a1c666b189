/*
 * Stand-in for the app fork's addition to Android-PullToRefresh
 * (com.handmark.pulltorefresh.library.PullToRefreshSlideCutListView): pull-to-refresh around the
 * app's SlideCutListView. Own code, only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.mivara.deyijia.widget.SlideCutListView;

public class PullToRefreshSlideCutListView extends PullToRefreshAdapterViewBase<SlideCutListView> {

	public PullToRefreshSlideCutListView(Context context) {
		super(context);
	}

	public PullToRefreshSlideCutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SlideCutListView createRefreshableView(Context context, AttributeSet attrs) {
		SlideCutListView lv = new SlideCutListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	public SlideCutListView getListView() {
		return getRefreshableView();
	}
}
