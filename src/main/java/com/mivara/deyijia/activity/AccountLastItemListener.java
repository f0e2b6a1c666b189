package com.mivara.deyijia.activity;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Reaching the last row of AccountActivity's bill list loads the next page, as a pull-up does,
 * unless a load is already running.
 */
class AccountLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
	final AccountActivity activity;

	AccountLastItemListener(AccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		if (activity.loadLayout.getVisibility() == View.VISIBLE || activity.orderAdapter.getCount() == 0) {
			return;
		}
		// A load from the end uses the page field, not page 1.
		activity.listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		activity.page++;
		activity.loadPayments(activity.selectedOrderId);
	}
}
