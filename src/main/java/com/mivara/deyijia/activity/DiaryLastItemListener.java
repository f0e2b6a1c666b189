package com.mivara.deyijia.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Reaching the last entry starts the pull-up load, as if the user had pulled.
 */
class DiaryLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
	final DiaryActivity activity;

	DiaryLastItemListener(DiaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		if (!activity.listView.isRefreshing()) {
			activity.listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
			activity.loadDiaries();
		}
	}
}
