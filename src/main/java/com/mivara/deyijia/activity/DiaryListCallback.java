/*
 * The pull-to-refresh mode decides between replacing and appending, and activity.page holds the
 * next page to ask for. After each answer the loading, error and no-data views are set from the
 * adapter's item count.
 */
package com.mivara.deyijia.activity;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.DiaryData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;

import java.util.ArrayList;

/**
 * Answer of diary/list. A pull-down replaces the entries and is cached with a fresh stamp; a
 * pull-up appends the page and moves on to the next one. The cached list shows while the request
 * runs.
 */
class DiaryListCallback extends RequestCallBack<String> {
	final DiaryActivity activity;

	DiaryListCallback(DiaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		// Only an empty list is filled from the cache, so entries already on screen are not
		// replaced before the answer arrives.
		if (activity.diaryAdapter.getItems().size() == 0) {
			activity.loadDiaryList();
		}
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		DiaryData result = null;
		try {
			result = DataUtil.fromJson(responseInfo.result, activity.listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<DiaryData> page = result == null ? null : result.getData();
		// Any mode other than PULL_FROM_END counts as a refresh.
		boolean refresh = activity.listView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_END;
		if (refresh) {
			// A refresh clears the list even when parsing failed and result is null, so a bad body
			// leaves the no-data view showing and nothing is cached.
			activity.diaryAdapter.clearItems();
			if (result != null) {
				result.setTimeTag(SystemClock.elapsedRealtime());
				App.userManager.setObject("https://app.example/apiv1/diary/list", result, activity.listType);
			}
		} else if (page != null && page.size() > 0) {
			activity.page++;
		}
		if (page != null && page.size() > 0) {
			activity.diaryAdapter.addItems(page);
			// After a refresh the page is recomputed from the item count by integer division, e.g.
			// 25 entries at a default size of 10 give page 25 / 10 + 1 = 3.
			if (refresh) {
				// Paging goes on after what has just been loaded, at the default page size.
				activity.page = activity.diaryAdapter.getItems().size() / activity.pageSizeDefault + 1;
			}
		} else if (!refresh) {
			// An empty pull-up answer means nothing is left to load, so the page counter is not
			// advanced.
			new MessageToast(activity, activity.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
		}
		activity.listView.onRefreshComplete();
		activity.loadLayout.setVisibility(View.GONE);
		activity.errorLayout.setVisibility(View.GONE);
		activity.noDataView.setVisibility(activity.diaryAdapter.getItems().size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.listView.onRefreshComplete();
		activity.loadLayout.setVisibility(View.GONE);
		if (activity.diaryAdapter.getItems().size() == 0) {
			activity.errorLayout.setVisibility(View.VISIBLE);
		}
		new MessageToast(activity, activity.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
	}
}
