/*
 * Pages the bills of AccountActivity into orderAdapter, steered by the activity's page counter.
 * This callback lowers that counter when a later page comes back empty or fails, so it ends on the
 * last page that held rows, and it settles the loading, error and empty views after each answer.
 */
package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.AccountData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Answer of pay/list for AccountActivity. Page 1 replaces the bills shown, a later page is
 * appended; an empty later page means everything is shown and the page count goes back.
 */
class PayListCallback extends RequestCallBack<String> {
	final AccountActivity activity;

	PayListCallback(AccountActivity activity) {
		this.activity = activity;
	}

	/**
	 * A request counts as the first page when page is at most 1 or the list is being pulled from
	 * the top, so a pull-down while on page 3 still replaces the list.
	 */
	private boolean isFirstPage() {
		return activity.page <= 1 || activity.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		// Taken once so this answer's replace-or-append choice is fixed before the views change.
		boolean firstPage = isFirstPage();
		activity.loadLayout.setVisibility(View.GONE);
		activity.errorLayout.setVisibility(View.GONE);
		activity.listView.onRefreshComplete();
		AccountData answer = null;
		try {
			answer = DataUtil.fromJson(responseInfo.result, new TypeToken<AccountData>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			new MessageToast(activity, activity.getString(R.string.success_service_json_error), Toast.LENGTH_SHORT);
		}
		ArrayList<AccountData> rows = new ArrayList<AccountData>();
		if (answer != null && answer.getData() != null) {
			rows.addAll(Arrays.asList(answer.getData()));
		}
		if (firstPage) {
			// Reset to 1 so a refresh from any depth restarts paging.
			activity.page = 1;
			activity.orderAdapter.clearItems();
			activity.orderAdapter.addItems(rows);
		} else if (rows.isEmpty()) {
			// Example: page 4 returns no rows, so page goes back to 3 and the next load asks for 4
			// again.
			activity.page--;
			new MessageToast(activity, activity.getString(R.string.load_all), Toast.LENGTH_SHORT);
		} else {
			activity.orderAdapter.addItems(rows);
		}
		// Follows the adapter count after the change, so an empty later page keeps the view hidden
		// while earlier rows remain.
		activity.noDataView.setVisibility(activity.orderAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (!isFirstPage()) {
			activity.page--;
		}
		activity.loadLayout.setVisibility(View.GONE);
		activity.listView.onRefreshComplete();
		// The error view shows only when nothing is listed; with rows on screen a failure gives
		// just the toast.
		if (activity.orderAdapter.getCount() == 0) {
			activity.errorLayout.setVisibility(View.VISIBLE);
		}
		new MessageToast(activity, activity.getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
	}
}
