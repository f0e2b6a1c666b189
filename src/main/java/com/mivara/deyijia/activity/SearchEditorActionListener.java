/*
 * Starts a search from the keyboard action of SearchActivity's box; actionId is not checked, so
 * any editor action triggers it.
 */
package com.mivara.deyijia.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's search key searches the typed keyword; an empty box does nothing.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final SearchActivity activity;

	SearchEditorActionListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String keyword = activity.searchEditText.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			// Returns false so the event is not consumed; blank input such as spaces is trimmed to
			// empty first.
			return false;
		}
		activity.searchKeyword(keyword);
		activity.recyclerView.scrollToPosition(0);
		return true;
	}
}
