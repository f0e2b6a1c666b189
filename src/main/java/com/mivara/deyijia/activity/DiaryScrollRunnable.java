package com.mivara.deyijia.activity;

/**
 * Once the list may scroll again it shows the first entry that was in view when it stopped.
 */
class DiaryScrollRunnable implements Runnable {
	final DiaryActivity activity;

	DiaryScrollRunnable(DiaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.listView.getListView().setSelection(activity.listView.getListView().getFirstVisiblePosition());
	}
}
