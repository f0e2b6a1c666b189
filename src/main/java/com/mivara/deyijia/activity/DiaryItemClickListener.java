package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.AdapterView;

import com.mivara.deyijia.data.DiaryData;
import com.mivara.deyijia.widget.DiaryPopup;

/**
 * A tap on an entry opens the box for changing its text.
 */
class DiaryItemClickListener implements AdapterView.OnItemClickListener {
	final DiaryActivity activity;

	DiaryItemClickListener(DiaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh header counts as the list's first row.
		int index = position - activity.listView.getListView().getHeaderViewsCount();
		if (index < 0 || index >= activity.diaryAdapter.getItems().size()) {
			return;
		}
		DiaryData data = activity.diaryAdapter.getItems().get(index);
		if (activity.diaryPopup == null) {
			activity.diaryPopup = new DiaryPopup(activity, activity);
		}
		activity.diaryPopup.show(view, index, data.getContent());
	}
}
