/*
 * Handles the delete request's answer for one swiped row, given by its adapter index at
 * construction. The loading layout is hidden on either outcome. A failure shows a toast and leaves
 * the entry in place.
 */
package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mivara.deyijia.R;
import com.mivara.deyijia.widget.MessageToast;

/**
 * Answer of diary/delete: the swiped entry leaves the list once the server has removed it.
 */
class DiaryDeleteCallback extends RequestCallBack<String> {
	final DiaryActivity activity;
	final int position;

	DiaryDeleteCallback(DiaryActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		activity.loadLayout.setVisibility(View.GONE);
		// The index was taken when the delete was sent, so if the list has since shrunk, the
		// removal is skipped instead of throwing IndexOutOfBoundsException.
		if (position >= 0 && position < activity.diaryAdapter.getItems().size()) {
			activity.diaryAdapter.getItems().remove(position);
			activity.diaryAdapter.notifyDataSetChanged();
		}
		activity.noDataView.setVisibility(activity.diaryAdapter.getItems().size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		activity.loadLayout.setVisibility(View.GONE);
		new MessageToast(activity, activity.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
	}
}
