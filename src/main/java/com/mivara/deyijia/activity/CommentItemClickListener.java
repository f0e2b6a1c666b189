package com.mivara.deyijia.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a comment of the trend detail: reply to it, or open the full detail.
 */
class CommentItemClickListener implements AdapterView.OnItemClickListener {
	final TrendDetailActivity activity;

	CommentItemClickListener(TrendDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.onCommentItemClick(parent, view, position, id);
	}
}
