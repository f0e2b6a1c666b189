package com.mivara.deyijia.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mivara.deyijia.widget.SlideCutListView;

/**
 * Pulling down reloads what is shown in one request; pulling up asks for the next page.
 */
class DiaryRefreshListener implements PullToRefreshBase.OnRefreshListener2<SlideCutListView> {
	final DiaryActivity activity;

	DiaryRefreshListener(DiaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<SlideCutListView> refreshView) {
		activity.refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<SlideCutListView> refreshView) {
		activity.loadDiaries();
	}
}
