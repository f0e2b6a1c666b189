package com.mivara.deyijia.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulls on AccountActivity's bill list: pulling down reloads page 1 (loadPayments sends page 1 for
 * that mode), pulling up asks for the page after the ones shown.
 */
class AccountRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final AccountActivity activity;

	AccountRefreshListener(AccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.errorLayout.setVisibility(android.view.View.GONE);
		activity.loadPayments(activity.selectedOrderId);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.page++;
		activity.loadPayments(activity.selectedOrderId);
	}
}
