package com.mivara.deyijia.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolling of MerchantDetailActivityOld's list: keeps the scroll offset and lets pull-to-refresh
 * start only while the first row is in view.
 */
class ScrollListener extends RecyclerView.OnScrollListener {
	final MerchantDetailActivityOld activity;
	final LinearLayoutManager layoutManager;

	ScrollListener(MerchantDetailActivityOld activity, LinearLayoutManager layoutManager) {
		this.activity = activity;
		this.layoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		activity.scrollOffset += dy;
		activity.refreshLayout.setEnabled(layoutManager.findFirstVisibleItemPosition() <= 0);
	}
}
