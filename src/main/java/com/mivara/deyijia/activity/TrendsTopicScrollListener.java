package com.mivara.deyijia.activity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tracks the visible rows, and asks for the next page when the list is scrolled down to its last
 * row while nothing else is loading.
 */
class TrendsTopicScrollListener extends RecyclerView.OnScrollListener {
	final TrendsTopicDetailActivity activity;

	TrendsTopicScrollListener(TrendsTopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		activity.scrollDistance += dy;
		activity.firstVisible = activity.layoutManager.findFirstVisibleItemPosition();
		activity.lastVisible = activity.layoutManager.findLastVisibleItemPosition();
		if (dy > 0 && !activity.loadingMore && !activity.refreshing && activity.adapter.getDataCount() > 0
				&& activity.lastVisible >= activity.adapter.getItemCount() - 1) {
			activity.loadingMore = true;
			activity.loadPage(true);
		}
	}
}
