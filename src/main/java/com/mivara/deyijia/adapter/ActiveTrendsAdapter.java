/*
 * Sends the row actions of the trend list to TrendsActiveActivity.
 */
package com.mivara.deyijia.adapter;

import com.mivara.deyijia.activity.TrendsActiveActivity;
import com.mivara.deyijia.data.CommentData;

/**
 * Trend stream of the activity page; its row actions go to TrendsActiveActivity.
 */
public class ActiveTrendsAdapter extends TrendsListAdapter {
	private final TrendsActiveActivity activity;

	public ActiveTrendsAdapter(TrendsActiveActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onPraise(int index) {
		// The row index is passed as both arguments.
		activity.praiseItem(index, index);
	}

	@Override
	protected void onComment(String trendId, int index) {
		activity.showCommentBox(trendId, index);
	}

	@Override
	protected void onReply(String trendId, int index, CommentData comment) {
		// The comment's username is passed for both of the last two parameters, and its uid
		// identifies who is answered.
		activity.showReplyBox(trendId, index, comment.getUid(), comment.getUsername(), comment.getUsername());
	}

	@Override
	protected void onOrderChanged(int orderBy) {
		// The new order value goes to reloadAt as is.
		activity.reloadAt(orderBy);
	}
}
